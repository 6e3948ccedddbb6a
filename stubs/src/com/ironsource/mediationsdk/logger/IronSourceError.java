/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.logger.IronSourceError, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk.logger;

/**
 * An ad error: a code and a message.
 */
public class IronSourceError {
    /**
     * No ad to load or show.
     */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int mErrorCode;
    private final String mErrorMsg;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMsg = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + ", errorMessage:" + mErrorMsg;
    }
}
