/*
 * Reads this app's own entries from the PackageManager and turns missing values into empty strings
 * or zero in place of null.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinodor.freemusic.mp3downloader.models.AppVersion;

public class AppVersionUtils {

    /**
     * The installed package's version name and code. If the package cannot be read the result is
     * ("", 0).
     */
    public static AppVersion getAppVersion(Context context) {
        try {
            // Flags 0 request only the basic fields, which include the version name and code.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none; it becomes "" so callers can use
            // the name without a null check.
            String versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            return new AppVersion(versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new AppVersion("", 0);
        }
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(applicationInfo);
        // A null label becomes "" for the same reason.
        return label == null ? "" : label.toString();
    }
}
