/*
 * Radio button styled for use inside a RadioGroup. Its text color and button tint come from theme
 * attributes, and whenever layout params are set it is forced to full width with a 12 dp top
 * margin.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;

public class MyRadioButton extends AppCompatRadioButton {
    private Context mContext;

    public MyRadioButton(Context context) {
        super(context);
        mContext = context;
        // Only this constructor applies the styling in init, so buttons inflated from XML keep
        // their XML attributes.
        init();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void init() {
        setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
        setTextSize(16);
        // Unchecked buttons take the title color and checked ones the primary color; the first
        // state set that matches wins.
        setButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color),
                        ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color)
                }
        ));

        setPadding(DensityUtils.dp2px(mContext, 10), 0, 0, 0);
        // Zero is fully transparent, which removes any default background.
        setBackgroundColor(0);
    }

    /**
     * 重设LayoutParams（布局）
     *
     * @param params 需要设置的LayoutParams参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The cast throws ClassCastException unless the params are RadioGroup.LayoutParams, so the
        // button must sit directly in a RadioGroup.
        RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) params;
        // -1 is MATCH_PARENT, so the button fills the group's width.
        layoutParams.width = -1;
        layoutParams.setMargins(0, DensityUtils.dp2px(mContext, 12), 0, 0);
        super.setLayoutParams(layoutParams);
    }
}
