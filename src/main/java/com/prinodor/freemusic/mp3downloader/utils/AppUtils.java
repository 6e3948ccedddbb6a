/*
 * A static holder set once through init, which must run before getAppContext or getResource
 * because both read the stored application.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.prinodor.freemusic.mp3downloader.BasicApp;

/**
 * Holds the application so code without a context of its own (the repository, toasts) can reach
 * it. init also records the installed version name, which the About page shows.
 */
public class AppUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
        // The version name is "" when the package info cannot be read.
        BasicApp.sVersionName = AppVersionUtils.getAppVersion(application).getVersionName();
    }

    public static Context getAppContext() {
        return sApplication;
    }

    /**
     * Resources in the language the user chose in the app, which may differ from the system's.
     */
    public static Resources getResource() {
        // Only a BasicApp carries the app's chosen language through getThemeContext; any other
        // Application falls back to its own resources.
        if (sApplication instanceof BasicApp) {
            return ((BasicApp) sApplication).getThemeContext().getResources();
        }
        return sApplication.getResources();
    }
}
