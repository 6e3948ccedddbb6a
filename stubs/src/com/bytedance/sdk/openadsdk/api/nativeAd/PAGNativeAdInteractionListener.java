/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * Listener type of PAGNativeAd.registerViewForInteraction; the app passes null.
 */
public interface PAGNativeAdInteractionListener {
}
