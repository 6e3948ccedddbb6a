/*
 * Builds an alert dialog that shows a denied permission under a readable name and, on the positive
 * button, opens the system's app-details screen for this package. All setup happens in the
 * constructor, so the caller only has to show it.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

/**
 * Shown after a permission was denied for good: names the permission and opens this app's page
 * in the system settings, where the user can grant it.
 */
public class GuideOpenSettingDialog extends BaseAlertDialogBuilder {
    private final Activity mActivity;

    public GuideOpenSettingDialog(Activity activity, String permission) {
        super(activity);
        this.mActivity = activity;
        setTitle(R.string.dialog_guide_setting_title);
        // String.format puts the readable permission name into the format specifier of the message
        // string.
        setMessage(String.format(activity.getString(R.string.dialog_guide_setting_msg),
                getPermissionName(permission)));
        // An empty listener: an AlertDialog button dismisses the dialog by default, so Cancel only
        // closes it.
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.dialog_go_setting, (dialog, which) -> openAppSettings());
    }

    /**
     * 权限的显示名称，未知权限直接显示权限字符串
     */
    private String getPermissionName(String permission) {
        // Both storage permissions share one label. For example, READ_EXTERNAL_STORAGE shows the
        // storage name, while an unlisted one such as CAMERA shows its raw constant string.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return mActivity.getString(R.string.dialog_permission_record_audio);
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return mActivity.getString(R.string.dialog_permission_storage);
        }
        return permission;
    }

    private void openAppSettings() {
        LogUtils.d("---- open app settings");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks this app's own details page for the settings action.
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }
}
