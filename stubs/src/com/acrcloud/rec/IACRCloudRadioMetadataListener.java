/*
 * Plain stand-in for the ACRCloud recognition SDK's com.acrcloud.rec.IACRCloudRadioMetadataListener, which no package registry
 * serves (design decision 7: a recognition service that finds no match). Only what the app calls.
 */
package com.acrcloud.rec;

public interface IACRCloudRadioMetadataListener {
    void onRadioMetadataResult(String result);
}
