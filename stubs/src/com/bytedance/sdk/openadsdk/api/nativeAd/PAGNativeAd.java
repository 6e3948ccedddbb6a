/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A loaded native ad. The stand-in has none to give: loadAd reports a no-fill error to the
 * listener, on the main thread after the call returns, so no PAGNativeAd ever exists.
 */
public abstract class PAGNativeAd {
    /**
     * Pangle's "no ad" error code.
     */
    private static final int NO_FILL = 20001;

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        // This stub ignores slotId and request and always reports no fill, where Pangle's SDK asks
        // its network for an ad.
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill"));
    }

    public abstract PAGNativeAdData getNativeAdData();

    public abstract void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                                    List<View> creativeViews, View dislikeView,
                                                    PAGNativeAdInteractionListener listener);
}
