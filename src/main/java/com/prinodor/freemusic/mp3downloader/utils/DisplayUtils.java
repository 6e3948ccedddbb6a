/*
 * Gives the screen size and the system bar sizes in pixels, read from the window manager and from
 * the framework's own dimension resources.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Metrics of the whole screen, system bars included, as the floating player positions its
     * window in screen coordinates. Falls back to the resources' metrics without a window
     * manager.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            // getRealMetrics reports the full panel size, while the resources' metrics can leave
            // out the bars, such as the navigation bar's height.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics.setTo(context.getResources().getDisplayMetrics());
        }
        return displayMetrics;
    }

    /**
     * The system's status bar height in pixels, or 0 if the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * The system's navigation bar height in pixels, or 0 if the system does not define one.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // Looks the name up among the platform's "android" dimen resources; getIdentifier gives 0
        // for an unknown name, which ends as 0 px.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for the current
            // density.
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
