/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.ISBannerSize, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk;

/**
 * A banner size. Only the standard BANNER (320x50) that the app uses.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);

    private final String mDescription;
    private final int mWidth;
    private final int mHeight;
    private boolean mIsAdaptive;

    private ISBannerSize(String description, int width, int height) {
        mDescription = description;
        mWidth = width;
        mHeight = height;
    }

    public void setAdaptive(boolean adaptive) {
        mIsAdaptive = adaptive;
    }
}
