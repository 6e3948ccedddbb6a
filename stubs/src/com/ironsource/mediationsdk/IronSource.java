/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.IronSource, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * The SDK's entry point, as a network with no ads: init completes, nothing is ever ready or
 * available, every load reports its failure to the listener, every show reports a show failure,
 * and no reward is ever granted. Callbacks arrive on the main thread after the call returns, as
 * the SDK's do.
 */
public class IronSource {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static LevelPlayInterstitialListener sInterstitialListener;
    private static LevelPlayRewardedVideoListener sRewardedVideoListener;

    private IronSource() {
    }

    private static IronSourceError noFill() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    /**
     * This stub ignores the context and app key and always completes, where the ironSource SDK
     * sets itself up with the key before it reports completion.
     */
    public static void init(Context context, String appKey, InitializationListener listener) {
        if (listener != null) {
            sMainHandler.post(listener::onInitializationComplete);
        }
    }

    /**
     * Empty in this stub, where the ironSource SDK passes the activity's resume and pause on to
     * its ad units.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    // ---- interstitial

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        sMainHandler.post(() -> {
            if (sInterstitialListener != null) {
                sInterstitialListener.onAdLoadFailed(noFill());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        sMainHandler.post(() -> {
            if (sInterstitialListener != null) {
                sInterstitialListener.onAdShowFailed(noFill(), new AdInfo());
            }
        });
    }

    // ---- rewarded video

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        sRewardedVideoListener = null;
    }

    /**
     * Reports "unavailable" to the listener set when the report runs, so a listener set right
     * after this call (as the app does) gets it.
     */
    public static void loadRewardedVideo() {
        sMainHandler.post(() -> {
            if (sRewardedVideoListener != null) {
                sRewardedVideoListener.onAdUnavailable();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        sMainHandler.post(() -> {
            if (sRewardedVideoListener != null) {
                sRewardedVideoListener.onAdShowFailed(noFill(), new AdInfo());
            }
        });
    }

    // ---- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        sMainHandler.post(() -> {
            LevelPlayBannerListener listener = banner.getLevelPlayBannerListener();
            if (listener != null) {
                listener.onAdLoadFailed(noFill());
            }
        });
    }

    /**
     * This stub only clears the listener, where the ironSource SDK also destroys the banner's ad.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.removeBannerListener();
        }
    }
}
