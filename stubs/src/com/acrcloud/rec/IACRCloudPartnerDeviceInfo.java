/*
 * Plain stand-in for the ACRCloud recognition SDK's com.acrcloud.rec.IACRCloudPartnerDeviceInfo, which no package registry
 * serves (design decision 7: a recognition service that finds no match). Only what the app calls.
 */
package com.acrcloud.rec;

/**
 * Device details an app may send along with its recognition requests.
 */
public interface IACRCloudPartnerDeviceInfo {
    String getDeviceId();

    String getDeviceModel();

    String getRadioFrequency();

    String getGPS();
}
