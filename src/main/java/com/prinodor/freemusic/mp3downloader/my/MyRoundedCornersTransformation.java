/*
 * Builds a new bitmap of the source's size and paints the source into it through a BitmapShader,
 * filling a rounded rectangle, so the pixels beyond the corner arcs are left unpainted.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's four corners with a radius of 8 dp (the download
 * guide picture in MainActivity). The source bitmap is recycled, as Picasso expects when a new one
 * is returned.
 */
public class MyRoundedCornersTransformation implements Transformation {

    private static final int RADIUS_DP = 8;

    private final float mRadius;

    public MyRoundedCornersTransformation() {
        // The radius is fixed in pixels when the transformation is made, from the system display
        // density; for example, 8 dp at density 2.75 gives 22.0 px.
        mRadius = RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // getConfig can return null for a bitmap whose format has no Bitmap.Config, and then
        // ARGB_8888 is used.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(width, height, config);

        // Anti-aliasing smooths the curved edges of the corners.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);

        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key, so putting the radius in pixels into
        // it keeps the results for different densities apart.
        return "MyRoundedCornersTransformation(radius=" + mRadius + ")";
    }
}
