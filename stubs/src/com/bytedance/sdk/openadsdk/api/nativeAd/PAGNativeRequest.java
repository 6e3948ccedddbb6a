/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * A native ad request (no options are used).
 */
public class PAGNativeRequest {
    public PAGNativeRequest() {
    }
}
