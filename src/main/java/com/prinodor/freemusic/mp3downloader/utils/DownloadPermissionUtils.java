/*
 * Answers the app's gating questions: whether a guest registration is due, whether downloads are
 * allowed, and whether the "bb" features are on, with reviewRes as the plain negation of the last.
 * The two permission checks read BasicApp's current AppConfig first and fall back to flags saved
 * in preferences, so they can be called at any point, even before any config has arrived.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;

/**
 * The server-side switches for downloads and the extra ("bb") features, read from the remote
 * config of this run, or, before it has arrived or when it could not be fetched (offline mode),
 * from the flags saved with the last config (BasicApp.setAppConfig). With neither, both are off.
 */
public class DownloadPermissionUtils {

    /**
     * Path parts of MP3 sources with copyright limits: a song whose file path contains one of
     * them may only be downloaded while downloads are allowed (hasDownloadPermission).
     */
    public static final String[] COPYRIGHT = {"/copyright/"};

    /**
     * Guest registration is needed when no guest id is stored yet, or when the last registration
     * was made by another version of the app (SplashActivity saves the registered version code).
     */
    public static boolean shouldRegister() {
        // "-1" is also the default here, so a missing key and a stored "-1" both mean no guest id
        // yet.
        if ("-1".equals(PrefsUtils.getString("key_guest_user_id", "-1"))) {
            return true;
        }
        int registeredVersion = PrefsUtils.getInt("key_latest_register_version_code", -1);
        // A missing stored version reads as -1, which never equals a real (positive) version code,
        // so registration is due until SplashActivity saves the current one.
        return registeredVersion != AppVersionUtils.getAppVersion(AppUtils.getAppContext()).getVersionCode();
    }

    /**
     * Whether the server allows downloads (AppConfig.downloadable).
     */
    public static boolean hasDownloadPermission() {
        AppConfig appConfig = BasicApp.getInstance().getAppConfig();
        if (appConfig != null) {
            return appConfig.isDownloadable();
        }
        return PrefsUtils.getBoolean("key_last_config_downloadable", false);
    }

    /**
     * Whether the server enables the "bb" features (AppConfig.bb_enable): ads, playback and
     * controls in the background, local playlist export and import.
     */
    public static boolean hasBbPermission() {
        AppConfig appConfig = BasicApp.getInstance().getAppConfig();
        if (appConfig != null) {
            return appConfig.isBb_enable();
        }
        return PrefsUtils.getBoolean("key_last_config_bb_enable", false);
    }

    /**
     * The review-safe content mode, in force while the "bb" features are off: content of every
     * language, the second singer genre, and MP3 pages in place of YouTube singer and playlist
     * pages.
     */
    public static boolean reviewRes() {
        // Because it only negates hasBbPermission, it uses the same config-then-preferences
        // fallback and is true when neither source says anything.
        return !hasBbPermission();
    }
}
