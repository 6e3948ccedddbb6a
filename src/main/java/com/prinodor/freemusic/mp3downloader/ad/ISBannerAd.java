/*
 * Shows an IronSource banner inside a caller-supplied container and reports the load result to an
 * optional OnAdLoadListener. load either reports an error at once, when ads are suppressed or the
 * permission check fails, or builds the banner, attaches it to the container and starts the load.
 * destroy then detaches the listener and releases the banner.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

public class ISBannerAd implements BannerAd {
    private final Context mContext;
    private final ViewGroup mAdPlaceholder;
    /**
     * May be null; every callback checks it before use.
     */
    private OnAdLoadListener mOnAdLoadListener;

    public ISBannerAd(Context context, ViewGroup adPlaceholder, OnAdLoadListener onAdLoadListener) {
        this.mContext = context;
        this.mAdPlaceholder = adPlaceholder;
        this.mOnAdLoadListener = onAdLoadListener;
    }

    /**
     * Set only by load. It stays null when load took the early-exit path.
     */
    IronSourceBannerLayout mBanner;

    @Override
    public void load() {
        // Skips the banner entirely when ads are removed or hasBbPermission is false. OnError is
        // reported so the caller can treat this like a failed load.
        if (AdUtils.isRemoveAd() || !DownloadPermissionUtils.hasBbPermission()) {

            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.OnError();
            }
            return;
        }

        ISBannerSize size = ISBannerSize.BANNER;
        size.setAdaptive(true);

        // The cast requires the constructor's context to be an Activity, or a ClassCastException
        // is thrown here.
        mBanner = IronSource.createBanner((Activity) mContext, size);
        mBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                LogUtils.d("ISBannerAd", "---- 横幅加载成功");
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.OnSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                LogUtils.d("ISBannerAd", "---- 横幅加载失败 " + ironSourceError.toString());
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.OnError();
                }
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {

            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {

            }
        });
        // The banner is added to the visible container before loadBanner, so it shows in place
        // once it loads. The container stays visible even if the load later fails.
        mAdPlaceholder.setVisibility(View.VISIBLE);
        mAdPlaceholder.addView(mBanner);
        IronSource.loadBanner(mBanner);
    }

    @Override
    public void destroy() {
        try {
            // The null check covers a destroy call after load skipped creating the banner. Any
            // exception from the SDK calls is printed and swallowed.
            if (mBanner != null) {
                mBanner.removeBannerListener();
            }
            IronSource.destroyBanner(mBanner);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback for the result of a single load: OnSuccess after the banner loads, and OnError on
     * failure or when load skips the banner.
     */
    public interface OnAdLoadListener {

        void OnSuccess();

        void OnError();

    }
}
