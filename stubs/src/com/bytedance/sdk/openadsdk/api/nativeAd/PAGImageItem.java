/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * An image of a native ad.
 */
public class PAGImageItem {
    private final String imageUrl;

    public PAGImageItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
