/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAdLoadListener {
    void onAdLoaded(PAGNativeAd ad);

    void onError(int code, String message);
}
