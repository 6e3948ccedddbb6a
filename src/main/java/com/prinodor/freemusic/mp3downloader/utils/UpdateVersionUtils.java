/*
 * Decides at most once per calendar day whether to show an update dialog. It compares the remote
 * config's version code with the installed one and records the day it showed the dialog in
 * preferences. The dialog's update button hands off to a view intent.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.UpdateConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateVersionUtils {

    /**
     * Offers the update the server announces (the "updateConfig" kept on the remote config) when
     * its version code is higher than the installed one, at most once a day. "Update" opens the
     * announced link, or the app's store page when there is none. Without a config, or with no
     * newer version, nothing is shown.
     */
    public static void shouldShowUpdateVersionDialog(Activity activity) {
        AppConfig appConfig = BasicApp.getInstance().getAppConfig();
        if (appConfig == null || appConfig.getUpdateConfig() == null || appConfig.getUpdateConfig().getData() == null) {
            return;
        }
        UpdateConfig.Data data = appConfig.getUpdateConfig().getData();
        // Equal or lower remote codes return here, before the day is recorded, so a newer config
        // that arrives later can still be shown on the same day.
        if (data.getVersionCode() <= AppVersionUtils.getAppVersion(activity).getVersionCode()) {
            return;
        }
        // The day key is the local date as eight digits, year then month then day, so it changes
        // at local midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(PrefsUtils.getString("key_show_new_version_dialog_date", ""))) {
            return;
        }
        // Recorded before the dialog appears, so the day counts as used even if the dialog is
        // dismissed or the update is declined.
        PrefsUtils.putString("key_show_new_version_dialog_date", today);

        String versionName = data.getVersionName() == null ? "" : data.getVersionName();
        String message = data.getDescription() == null || data.getDescription().isEmpty()
                ? activity.getString(R.string.new_version_message) : data.getDescription();
        new BaseAlertDialogBuilder(activity)
                .setTitle(String.format(activity.getString(R.string.new_version_title), versionName))
                .setMessage(message)
                .setPositiveButton(R.string.update_now, (dialog, which) -> openUpdatePage(activity, data.getUrl()))
                .setNegativeButton(R.string.update_later, (dialog, which) -> {
                })
                .show();
    }

    private static void openUpdatePage(Activity activity, String url) {
        // The market: scheme asks the installed store app to open this package's page.
        String target = (url == null || url.isEmpty())
                ? "market://details?id=" + activity.getPackageName() : url;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
