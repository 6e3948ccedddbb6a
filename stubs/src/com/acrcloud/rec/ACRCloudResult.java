/*
 * Plain stand-in for the ACRCloud recognition SDK's com.acrcloud.rec.ACRCloudResult, which no package registry
 * serves (design decision 7: a recognition service that finds no match). Only what the app calls.
 */
package com.acrcloud.rec;

/**
 * A recognition result: the service's JSON answer as text.
 */
public class ACRCloudResult {
    private final String result;

    public ACRCloudResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
