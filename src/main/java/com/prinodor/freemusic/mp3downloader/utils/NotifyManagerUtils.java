/*
 * Checks whether the app may post notifications, and opens the system settings screen where the
 * user can allow them.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotifyManagerUtils {

    /**
     * True if the user allows this app to post notifications.
     */
    public static boolean isNotifyEnabled(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * Opens the system page where the user turns this app's notifications on: the app
     * notification page from Android 8, the app details page before it.
     */
    public static void openNotificationSettingsForApp(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_APP_PACKAGE chooses this app's entry on the notification settings screen.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI names the app whose details page opens.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            // If no activity handles the action on a device, the ActivityNotFoundException is
            // caught and nothing opens.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
