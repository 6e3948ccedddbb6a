/*
 * Wraps IronSource rewarded video and maps its callbacks onto four caller actions. load starts the
 * SDK load and installs a listener. After show, closing the ad runs either the completed or the
 * not-completed action depending on whether a reward event arrived, and then the finish action.
 * Open and close also update MainActivity.sIsAdOpened and send the "msg_ad_opened" and
 * "msg_ad_closed" broadcasts.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.content.Context;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

public class ISRewardedAd implements RewardedAd {

    private Context mContext;
    /**
     * The four actions are invoked without null checks, so the constructor must be given non-null
     * values for each.
     */
    private FP.IAction mOnAdCompleted, mOnAdNotCompleted, mOnAdError, mOnFinish;

    /**
     * Set by onAdRewarded and read when the ad closes, to choose between the completed and
     * not-completed actions.
     */
    private boolean mAdCompleted;

    private boolean mShowAdByListener;
    private boolean mCached;

    public ISRewardedAd(Context context, FP.IAction onAdCompleted
            , FP.IAction onAdNotCompleted, FP.IAction onAdError, FP.IAction onFinish) {
        mContext = context;
        mOnAdCompleted = onAdCompleted;
        mOnAdNotCompleted = onAdNotCompleted;
        mOnAdError = onAdError;
        mOnFinish = onFinish;
    }

    @Override
    public void showAdByListener(boolean showAdByListener) {
        mShowAdByListener = showAdByListener;
    }

    @Override
    public void load() {
        IronSource.loadRewardedVideo();


        // The SDK keeps a single rewarded-video listener, so the instance that called load most
        // recently receives all rewarded-video callbacks.
        IronSource.removeRewardedVideoListener();
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {

            }

            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                MainActivity.sIsAdOpened = true;

                mContext.sendBroadcast(new Intent("msg_ad_opened"));

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                LogUtils.d("---- 激励显示错误: " + ironSourceError.toString());
                // A failed show runs the finish action first and then the not-completed action,
                // which is the opposite order from onAdClosed.
                mOnFinish.invoke();

                mOnAdNotCompleted.invoke();
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                LogUtils.d("---- 激励完成");

                // Only records the reward. The caller's completed action waits until the ad is
                // closed.
                mAdCompleted = true;
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                LogUtils.d("---- 激励关闭");

                // Example: if the user closes before the reward event, mAdCompleted is still
                // false, so the not-completed action runs, followed by the finish action.
                if (mAdCompleted) {
                    mOnAdCompleted.invoke();
                } else {
                    mOnAdNotCompleted.invoke();
                }
                mOnFinish.invoke();

                // Unlike the interstitial close, this close does not update
                // MainActivity.sLastShowAdTime.
                MainActivity.sIsAdOpened = false;
                mContext.sendBroadcast(new Intent("msg_ad_closed"));
            }
        });
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK's global rewarded-video state, not from this instance.
        return IronSource.isRewardedVideoAvailable();
    }


    @Override
    public void show() {
        IronSource.showRewardedVideo();


    }

    /**
     * Releases nothing; the listener installed by load stays registered with the SDK.
     */
    @Override
    public void destroy() {

    }
}
