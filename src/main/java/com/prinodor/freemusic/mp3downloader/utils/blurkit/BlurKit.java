/*
 * Holds one process-wide instance created by init. blur reads the bitmap into an int array, runs
 * three rounds of a horizontal box pass and then a vertical one through a second array, and writes
 * the result back. Each pass keeps running per-channel sums over a sliding window, so its cost per
 * pixel does not depend on the radius.
 */
package com.prinodor.freemusic.mp3downloader.utils.blurkit;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java (no RenderScript): three passes of a box blur, each horizontal then
 * vertical, which together come close to a Gaussian blur. init must be called once, in
 * Application.onCreate, before getInstance.
 */
public class BlurKit {
    /**
     * The largest radius used; larger requests are clamped to it.
     */
    private static final int MAX_RADIUS = 25;
    private static final int PASSES = 3;

    private static BlurKit sInstance;

    private BlurKit() {
    }

    /**
     * Creates the shared instance. The blur needs nothing from the context; it is taken so that
     * start-up code initialises this like the app's other services.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new BlurKit();
        }
    }

    public static synchronized BlurKit getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("BlurKit is not initialized: call BlurKit.init(context) first");
        }
        return sInstance;
    }

    /**
     * Blurs src with the given radius in pixels (1 to 25) and returns the blurred bitmap. A mutable
     * src is blurred in place and returned. An immutable src is copied, recycled, and the blurred
     * copy is returned, so callers must always use the result. A radius below 1 returns src
     * unchanged.
     */
    public Bitmap blur(Bitmap src, int radius) {
        if (radius < 1 || src == null) {
            return src;
        }
        radius = Math.min(radius, MAX_RADIUS);

        Bitmap bitmap = src;
        // A mutable bitmap in another config is also copied and recycled. setPixels needs a
        // mutable target, and the copy is always ARGB_8888.
        if (!src.isMutable() || src.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            src.recycle();
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each call allocates two int arrays of w*h, so memory use grows with the bitmap's size.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Each pass spreads by its box radius; three passes of r/2 give about the spread of one
        // Gaussian of the requested radius.
        int boxRadius = Math.max(1, radius / 2);
        // Radius 25 gives a box radius of 12 and a 25-pixel window. Radius 1 gives 0, which is
        // raised to 1 for a 3-pixel window. The horizontal pass writes into buffer and the
        // vertical pass writes back into pixels, so each round ends with its result in pixels.
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlurHorizontal(pixels, buffer, w, h, boxRadius);
            boxBlurVertical(buffer, pixels, w, h, boxRadius);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each output pixel is the mean of the 2r+1 pixels around it in its row; pixels past the edge
     * repeat the edge pixel.
     */
    static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            // Seeds the window sum for x = 0 over offsets -r to r, and clamp repeats the first
            // pixel for the negative offsets.
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, w)];
                // Alpha uses the unsigned shift so that an opaque pixel's top byte reads as 255
                // and not as a negative value.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Example with r = 1 and one channel of a row holding 10, 20, 30: the first sum is
                // 10+10+20 = 40, giving 13. Sliding drops 10 and adds 30 for 60, giving 20. It
                // then drops 10 and adds the clamped 30 for 80, giving 26.
                out[row + x] = pack(a, red, g, b, window);
                int pOut = in[row + clamp(x - r, w)];
                int pIn = in[row + clamp(x + r + 1, w)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * The column version of boxBlurHorizontal.
     */
    static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
        int window = 2 * r + 1;
        for (int x = 0; x < w; x++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[clamp(i, h) * w + x];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int y = 0; y < h; y++) {
                out[y * w + x] = pack(a, red, g, b, window);
                int pOut = in[clamp(y - r, h) * w + x];
                int pIn = in[clamp(y + r + 1, h) * w + x];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Maps positions before the start to 0 and positions past the end to size - 1.
     */
    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }

    private static int pack(long a, long r, long g, long b, int window) {
        // Each sum divided by the window is a mean of at most 255, so it fits its 8-bit slot. The
        // division truncates, so every channel rounds down.
        return (int) (((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window));
    }
}
