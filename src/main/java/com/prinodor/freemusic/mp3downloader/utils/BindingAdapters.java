/*
 * Data binding adapters that toggle view visibility and load remote images into ImageViews with
 * Picasso, optionally blurred.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.squareup.picasso.Picasso;

public class BindingAdapters {

    /**
     * Maps true to VISIBLE and false to GONE, so a hidden view takes no layout space.
     */
    @BindingAdapter(value = "visibleGone")
    public static void showHide(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * With requireAll false the adapter runs for any subset of the three attributes; a missing
     * placeholder or error drawable becomes transparent.
     */
    @BindingAdapter(value = {"loadImage", "imageDefault", "imageError"}, requireAll = false)
    public static void loadImage(ImageView imageView, String url, Drawable imageDefault, Drawable imageError) {
        if (imageDefault == null) {
            imageDefault = new ColorDrawable(Color.TRANSPARENT);
        }

        if (imageError == null) {
            imageError = new ColorDrawable(Color.TRANSPARENT);
        }
        Picasso.get()
                .load(url)
                .placeholder(imageDefault)
                .error(imageError)
                .into(imageView);
    }


    /**
     * Blurs the image with BlurTransformation's default radius of 5 and shows no placeholder or
     * error drawable.
     */
    @BindingAdapter(value = {"loadImage"}, requireAll = true)
    public static void loadImage(ImageView imageView, String url) {
        Picasso.get()
                .load(url)
                .transform(new BlurTransformation())
                .into(imageView);
    }
}
