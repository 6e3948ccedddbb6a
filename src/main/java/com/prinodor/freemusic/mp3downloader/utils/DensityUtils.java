/*
 * Scales dp by the display density of the given context's resources.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts density-independent pixels to whole pixels, rounded to the nearest one; for
     * example 10 dp is 30 px at density 3.0.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 0.5 dp at density 1.5 is 0.75 and becomes 1, and 0.3 dp
        // gives 0.45 and becomes 0.
        return Math.round(dp * density);
    }
}
