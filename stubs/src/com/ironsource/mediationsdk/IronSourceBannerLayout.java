/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.IronSourceBannerLayout, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * The view a banner would be shown in. The stand-in never loads one, so it stays empty.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize mSize;
    private LevelPlayBannerListener mListener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        mSize = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        mListener = listener;
    }

    public LevelPlayBannerListener getLevelPlayBannerListener() {
        return mListener;
    }

    public void removeBannerListener() {
        mListener = null;
    }
}
