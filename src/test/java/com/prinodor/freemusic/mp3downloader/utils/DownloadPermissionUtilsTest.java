/*
 * Checks the download and "bb" gates of DownloadPermissionUtils and the guest-register rule,
 * driving them only through stored prefs, BasicApp.setAppConfig and AppConfig objects parsed by
 * Gson. The first test is one ordered sequence in which later steps rely on prefs written by
 * earlier ones, so its asserts can't be reordered. The second test reads the installed version
 * code so each step can set the stored register version relative to it.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download and "bb" gates: this run's remote config (set through BasicApp.setAppConfig, read
 * by Gson as the app's Retrofit client reads it), else the flags the last config saved, else off;
 * and whether SplashActivity must register the guest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPermissionUtilsTest {

    /**
     * Builds the config the way a server reply is parsed, with the snake_case bb_enable key;
     * config(true, false) yields {"code":0,"downloadable":true,"bb_enable":false}.
     */
    private static AppConfig config(boolean downloadable, boolean bbEnable) {
        return new Gson().fromJson("{\"code\":0,\"downloadable\":" + downloadable + ",\"bb_enable\":" + bbEnable + "}",
                AppConfig.class);
    }

    @Test
    public void gatesFollowThisRunsConfigElseTheSavedFlagsElseOff() {
        // First start, offline: nothing known, so everything is off and review content shows.
        assertFalse(DownloadPermissionUtils.hasDownloadPermission());
        assertFalse(DownloadPermissionUtils.hasBbPermission());
        // In every step below reviewRes is the inverse of the bb gate, not of the download gate.
        assertTrue(DownloadPermissionUtils.reviewRes());

        // Offline start after a config with both on was saved (as setAppConfig saves it).
        PrefsUtils.putBoolean("key_last_config_downloadable", true);
        PrefsUtils.putBoolean("key_last_config_bb_enable", true);
        assertTrue(DownloadPermissionUtils.hasDownloadPermission());
        assertTrue(DownloadPermissionUtils.hasBbPermission());
        assertFalse(DownloadPermissionUtils.reviewRes());

        // This run's config wins over the saved flags, each flag on its own.
        BasicApp.getInstance().setAppConfig(config(true, false));
        assertTrue(DownloadPermissionUtils.hasDownloadPermission());
        assertFalse(DownloadPermissionUtils.hasBbPermission());
        assertTrue(DownloadPermissionUtils.reviewRes());

        BasicApp.getInstance().setAppConfig(config(false, true));
        assertFalse(DownloadPermissionUtils.hasDownloadPermission());
        assertTrue(DownloadPermissionUtils.hasBbPermission());
        assertFalse(DownloadPermissionUtils.reviewRes());
        // ...and is what the next offline start reads.
        assertFalse(PrefsUtils.getBoolean("key_last_config_downloadable", true));
        assertTrue(PrefsUtils.getBoolean("key_last_config_bb_enable", false));
    }

    @Test
    public void guestRegistersUntilThisVersionHasAGuestId() {
        int versionCode = AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionCode();
        // SplashActivity saves the version and then the id; with only the version there is no guest.
        PrefsUtils.putInt("key_latest_register_version_code", versionCode);
        // Only the version code is stored at this point.
        assertTrue(DownloadPermissionUtils.shouldRegister());

        PrefsUtils.putString("key_guest_user_id", "guest-1");
        assertFalse(DownloadPermissionUtils.shouldRegister());

        // Registered by an earlier version: register again after the update.
        PrefsUtils.putInt("key_latest_register_version_code", versionCode - 1);
        assertTrue(DownloadPermissionUtils.shouldRegister());
    }
}
