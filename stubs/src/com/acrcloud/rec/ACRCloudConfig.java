/*
 * Plain stand-in for the ACRCloud recognition SDK's com.acrcloud.rec.ACRCloudConfig, which no package registry
 * serves (design decision 7: a recognition service that finds no match). Only what the app calls.
 */
package com.acrcloud.rec;

import android.content.Context;

/**
 * Settings of an ACRCloudClient, set through its public fields.
 */
public class ACRCloudConfig {
    public IACRCloudListener acrcloudListener;
    public Context context;
    public String host;
    public String accessKey;
    public String accessSecret;
    public RecorderConfig recorderConfig = new RecorderConfig();
    public IACRCloudPartnerDeviceInfo acrcloudPartnerDeviceInfo;

    public static class RecorderConfig {
        public int rate = 8000;
        public int channels = 1;
        public boolean isVolumeCallback = true;
    }
}
