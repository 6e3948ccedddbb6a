/*
 * Picasso transformation that center-crops an image to a square and blurs it with BlurKit at a set
 * radius.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.prinodor.freemusic.mp3downloader.utils.blurkit.BlurKit;

public class BlurTransformation implements Transformation {
    private int mRadius;

    public BlurTransformation() {
        this.mRadius = 5;
    }

    public BlurTransformation(int radius) {
        this.mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap squaredBitmap = source;
        try {
            int width = source.getWidth();
            int height = source.getHeight();

            // Takes the largest centered square: a 300x200 source is cut at x offset (300-200)/2 =
            // 50 into a 200x200 bitmap.
            if (width >= height) {
                squaredBitmap = Bitmap.createBitmap(source, (width - height) / 2, 0, height, height);
            } else {
                squaredBitmap = Bitmap.createBitmap(source, 0, (height - width) / 2, width, width);
            }
            // Picasso expects the source to be recycled when a different bitmap is returned;
            // createBitmap may hand back the source itself, as for an already square image, and
            // then it is kept.
            if (squaredBitmap != source) {
                // 防止崩溃：Called blur on a destroyed bitmap
                if (!source.isRecycled()) {
                    source.recycle();
                }
            }
            return BlurKit.getInstance().blur(squaredBitmap, mRadius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when cropping or blurring threw: the crop, or the source while no crop was
        // made (a cropped source is recycled by then).
        return squaredBitmap;
    }

    @Override
    public String key() {
        // The key includes the radius so Picasso caches results of different radii separately.
        return "blur" + mRadius;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    public int getRadius() {
        return mRadius;
    }
}
