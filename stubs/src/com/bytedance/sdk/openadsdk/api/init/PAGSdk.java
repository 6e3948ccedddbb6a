/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.init.PAGSdk, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's entry point. init always succeeds: success() is called on the main thread after init
 * returns, as the SDK does.
 */
public class PAGSdk {
    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (callback != null) {
            // This stub ignores the context and config and always reports success, where Pangle's
            // SDK can call fail.
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }
}
