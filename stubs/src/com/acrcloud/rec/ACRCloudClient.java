/*
 * Plain stand-in for the ACRCloud recognition SDK's com.acrcloud.rec.ACRCloudClient, which no package registry
 * serves (design decision 7: a recognition service that finds no match). Only what the app calls.
 */
package com.acrcloud.rec;

import android.os.Handler;
import android.os.Looper;

/**
 * Recognition client of a service that finds no match. startRecognize "listens" for a few seconds
 * (nothing is recorded) and then gives the config's listener ACRCloud's "No result" answer
 * (status code 1001), on the main thread. cancel, stopRecordToRecognize and release drop a
 * pending answer.
 */
public class ACRCloudClient {
    private static final long LISTEN_MS = 5000;
    private static final String NO_RESULT = "{\"status\":{\"msg\":\"No result\",\"code\":1001,\"version\":\"1.0\"}}";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDeliverNoResult = this::deliverNoResult;
    private ACRCloudConfig mConfig;

    public ACRCloudClient() {
    }

    public boolean initWithConfig(ACRCloudConfig config) {
        mConfig = config;
        return config != null && config.acrcloudListener != null;
    }

    /**
     * False before a successful initWithConfig; otherwise starts listening and returns true.
     */
    public boolean startRecognize() {
        if (mConfig == null || mConfig.acrcloudListener == null) {
            return false;
        }
        mHandler.removeCallbacks(mDeliverNoResult);
        // Unlike the ACRCloud SDK, which records the microphone, reports volume to onVolumeChanged
        // and queries the service, nothing is recorded here, and the only answer is "No result",
        // five seconds later.
        mHandler.postDelayed(mDeliverNoResult, LISTEN_MS);
        return true;
    }

    public void cancel() {
        mHandler.removeCallbacks(mDeliverNoResult);
    }

    public void stopPreRecord() {
    }

    public void stopRecordToRecognize() {
        mHandler.removeCallbacks(mDeliverNoResult);
    }

    public void release() {
        mHandler.removeCallbacks(mDeliverNoResult);
        mConfig = null;
    }

    private void deliverNoResult() {
        if (mConfig != null && mConfig.acrcloudListener != null) {
            mConfig.acrcloudListener.onResult(new ACRCloudResult(NO_RESULT));
        }
    }
}
