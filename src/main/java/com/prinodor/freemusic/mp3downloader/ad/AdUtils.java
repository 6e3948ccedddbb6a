/*
 * Holds the ad unit IDs and shared ad logic for the app. A static block and initUnitId pick the
 * IDs: debuggable builds get fixed test IDs, and release builds take IDs saved in preferences when
 * present. updateAdConfig fetches the remote "adConfig" value and saves it, and initUnitId reads
 * those saved IDs back. isRemoveAd decides whether ads are currently suppressed. setISListener
 * registers the interstitial callbacks, which update MainActivity's shared ad flags and notify
 * listeners through broadcasts and EventBus.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.AdConfig;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class AdUtils {

    /**
     * The ad classes read these IDs directly. The static block overwrites them in debuggable
     * builds, and initUnitId can overwrite the three public ones from preferences in release
     * builds.
     */
    public static String AD_BANNER = "YOUR_BANNER_PLACEMENT_ID";
    public static String AD_INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static String AD_INTERSTITIAL_VIDEO = "";
    public static String AD_NATIVE_ADVANCED = "YOUR_NATIVE_ADVANCED_PLACEMENT_ID";
    private static String AD_NATIVE_ADVANCED_VIDEO = "";
    private static String AD_REWARDED_VIDEO = "";

    /**
     * IDs for the PAG SDK; NativeAdvancedAd loads native ads with TT_NATIVE. Only the static block
     * below reassigns these.
     */
    public static String TT_APP_ID = "YOUR_TT_APP_ID";
    public static String TT_BANNER = "YOUR_TT_BANNER_ID";
    public static String TT_INTERSTITIAL = "YOUR_TT_INTERSTITIAL_ID";
    public static String TT_NATIVE = "YOUR_TT_NATIVE_ID";
    public static String TT_REWARDED_VIDEO = "YOUR_TT_REWARDED_VIDEO_ID";

    static {
        // Runs once, when the class first loads, and needs BasicApp's instance to exist by then.
        // Any exception is printed and leaves the default IDs in place.
        try {
            // FLAG_DEBUGGABLE is one bit of the flags mask, so a nonzero AND means the app was
            // built debuggable.
            if ((BasicApp.getInstance().getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                AD_BANNER = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
                AD_INTERSTITIAL = "YOUR_PLACEMENT_ID";
                AD_NATIVE_ADVANCED = "YOUR_PLACEMENT_ID";


                TT_APP_ID = "YOUR_TEST_TT_APP_ID";
                TT_INTERSTITIAL = "YOUR_TEST_TT_INTERSTITIAL_ID";
                TT_BANNER = "YOUR_TEST_TT_BANNER_ID";
                TT_NATIVE = "YOUR_TEST_TT_NATIVE_ID";
                TT_REWARDED_VIDEO = "YOUR_TEST_TT_REWARDED_VIDEO_ID";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Uses the same flag test as the static block, but reports false instead of throwing if the
     * application info can't be read.
     */
    public static boolean isDebug() {
        try {
            if ((BasicApp.getInstance().getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置插页事件监听
     */

    public static void setISListener() {
        // Storing 0 makes isRemoveAd measure from the epoch, so the elapsed hours are huge and ads
        // show in debug builds.
        if (AdUtils.isDebug()) {
            PrefsUtils.putLong("key_remove_ad_time", 0);
        }

        //插页
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                LogUtils.d("---- 插页 Ready");

            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                LogUtils.d("---- 插页 LoadFailed " + ironSourceError.toString());

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                LogUtils.d("---- 插页 Opened");

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                LogUtils.d("---- 插页 ShowSucceeded");
                // The flag is set before the broadcast so that receivers already see the ad as
                // open.
                MainActivity.sIsAdOpened = true;

                BasicApp.getInstance().sendBroadcast(new Intent("msg_ad_opened"));
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                LogUtils.d("---- 插页 ShowFailed");

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogUtils.d("---- 插页 Clicked");

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                LogUtils.d("---- 插页 Closed");

                // Requests the next interstitial right after a close so one can be ready for the
                // next show; the readiness check avoids a second load.
                if (!IronSource.isInterstitialReady()) {
                    IronSource.loadInterstitial();
                }

                // Clearing the flag and stamping the close time happen before the notifications,
                // so handlers of "msg_ad_closed" and "msg_open_ad_closed" read the updated values.
                MainActivity.sIsAdOpened = false;
                MainActivity.sLastShowAdTime = System.currentTimeMillis();

                BasicApp.getInstance().sendBroadcast(new Intent("msg_ad_closed"));
                EventBus.getDefault().post(new MessageEvent("msg_open_ad_closed"));
            }
        });

    }


    /**
     * Returns true while fewer whole hours than the configured adCloseHours have passed since the
     * stored removal time. For example, with adCloseHours 6 and a removal 5h59m ago, b is 5, so
     * ads stay removed; at 6h0m, b is 6 and ads return.
     */
    public static boolean isRemoveAd() {

        long mLastTimeRemoveAd = PrefsUtils.getLong("key_remove_ad_time", 0);
        int mAdCloseHours = BasicApp.getInstance().getAdConfig().getAdCloseHours();
        // Milliseconds go to whole hours by integer division, which drops any partial hour.
        long b = (System.currentTimeMillis() - mLastTimeRemoveAd) / 1000 / 3600;
        return b < mAdCloseHours;
    }


    /**
     * Release builds only. The three public IDs are replaced by the values updateAdConfig saved,
     * so new IDs apply from the next call to this method.
     */
    public static void initUnitId() {
        if ((BasicApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return;
        }


        String aBanner = PrefsUtils.getString("key_ad_banner", "");
        // An empty stored value means nothing was saved, so the current ID is kept.
        if (!aBanner.isEmpty()) {
            AD_BANNER = aBanner;
        }

        String aInterstitial = PrefsUtils.getString("key_ad_interstitial", "");
        if (!aInterstitial.isEmpty()) {
            AD_INTERSTITIAL = aInterstitial;
        }

        String aNative = PrefsUtils.getString("key_ad_native_advanced", "");
        if (!aNative.isEmpty()) {
            AD_NATIVE_ADVANCED = aNative;
        }
    }

    /**
     * Fetches the remote ad config only when the app config's ad_update value differs from the one
     * stored after the last successful fetch. Debuggable builds and a missing app config skip the
     * fetch.
     */
    public static void updateAdConfig() {

        if ((BasicApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return;
        }
        if (BasicApp.getInstance().getAppConfig() == null) {

            return;
        }

        // Comparing against the stored value, rather than checking for a newer one, means any
        // change in ad_update triggers a refetch.
        if (BasicApp.getInstance().getAppConfig().getAd_update() ==
                PrefsUtils.getLong("key_ad_update_time", 0)) {

            return;

        }

        // observeOn(Schedulers.io()) delivers onSuccess on an IO thread, so the preference writes
        // and setAdConfig run off the main thread.
        BasicApp.getInstance()
                .getRepository()
                .keyValue("adConfig")
                .observeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        try {
                            // body.string() reads the whole response and can throw IOException.
                            // That exception is caught below, and then nothing is saved.
                            String key = body.string();

                            AdConfig config = new Gson().fromJson(key, AdConfig.class);

                            PrefsUtils.putString("key_ad_banner", config.getData().getBanner());
                            PrefsUtils.putString("key_ad_interstitial", config.getData().getInterstitial());
                            PrefsUtils.putString("key_ad_native_advanced", config.getData().getNative_advanced());
                            // The timestamp is saved after the IDs, so the next updateAdConfig
                            // call skips the fetch only after the IDs were written.
                            PrefsUtils.putLong("key_ad_update_time", BasicApp.getInstance().getAppConfig().getAd_update());

                            // Replaces the in-memory config right away, so isRemoveAd uses the new
                            // adCloseHours without waiting for a restart.
                            BasicApp.getInstance().setAdConfig(config.getData());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }


                });

    }


}
