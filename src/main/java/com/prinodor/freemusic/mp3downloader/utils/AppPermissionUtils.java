/*
 * Checks, and in one overload requests, the storage or media read permissions that fit the
 * device's API level. On Android 13 and above it looks for READ_MEDIA_AUDIO and READ_MEDIA_VIDEO,
 * on Android 6 to 12 for WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, and below Android 6 it
 * reports them as held. The Activity overload starts a permission request when one is missing. The
 * no-argument overload applies that to ActivityManager's top activity, and the Context overload
 * only checks.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import pub.devrel.easypermissions.EasyPermissions;

public class AppPermissionUtils {

    /**
     * Request codes a caller matches in onRequestPermissionsResult; this class itself only sends
     * REQUEST_CODE_WRITE_READER_PERMISSION.
     */
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 100;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 101;
    public static final int REQUEST_CODE_WRITE_READER_PERMISSION = 102;
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 103;


    /**
     * Returns false while a request is in flight; the user's answer arrives later through the
     * activity's permission callback with code 102, so callers must recheck there rather than rely
     * on this return value.
     */
    public static boolean isHasReadWritePermission(Activity activity) {
        boolean isHasReadWritePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_MEDIA_AUDIO)
                    && EasyPermissions.hasPermissions(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
                isHasReadWritePermission = true;
            }
            if (!isHasReadWritePermission) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO},
                        REQUEST_CODE_WRITE_READER_PERMISSION);
            }
            return isHasReadWritePermission;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                isHasReadWritePermission = true;
            }

            if (!isHasReadWritePermission) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_READER_PERMISSION);
            }
            return isHasReadWritePermission;
        } else {
            return true;
        }
    }

    /**
     * Returns false without prompting when no activity is tracked.
     */
    public static boolean isHasReadWritePermission() {
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        }
        return isHasReadWritePermission(activity);
    }

    public static boolean isHasReadWritePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return EasyPermissions.hasPermissions(context, Manifest.permission.READ_MEDIA_AUDIO)
                    && EasyPermissions.hasPermissions(context, Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return true;
        }

    }
}
