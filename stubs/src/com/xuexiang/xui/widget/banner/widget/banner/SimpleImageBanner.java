/*
 * Stand-in for XUI's com.xuexiang.xui.widget.banner.widget.banner.SimpleImageBanner (XUI,
 * github.com/xuexiangjys/XUI), which no package registry serves.
 */
package com.xuexiang.xui.widget.banner.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xuexiang.xui.widget.banner.widget.banner.base.BaseBanner;

/**
 * Banner of BannerItem slides: each page is the item's image (loaded with Picasso, cropped to the
 * banner), and the bottom bar shows the item's title.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context) {
        super(context);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imgUrl = mDatas.get(position).getImgUrl();
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Picasso.get().load(imgUrl).into(imageView);
        }
        return imageView;
    }

    @Override
    protected void onTitleSelect(TextView tv, int position) {
        String title = mDatas.get(position).getTitle();
        tv.setText(title != null ? title : "");
    }
}
