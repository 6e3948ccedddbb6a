/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * The content of a loaded native ad.
 */
public interface PAGNativeAdData {
    String getTitle();

    String getDescription();

    PAGImageItem getIcon();
}
