/*
 * Keeps a process-wide cache of up to sMaxAdCount PAG native ads and binds a chosen one into a
 * list item's view. loadNewAd clears the cache and sends sMaxAdCount parallel requests. Each ad
 * that loads is appended to the cache, and when the cache is full it posts
 * "native_advanced_ad_changed" on EventBus. Callers then use getAdSize for the count and inflateAd
 * to fill an item view by index.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NativeAdvancedAd {

    private static NativeAdvancedAd sInstance;
    /**
     * Only clearOldAd touches this list in the code here: it destroys the entries and empties it.
     * Nothing here adds to it.
     */
    private final List<NativeAd> mNativeAdList;
    private final List<PAGNativeAd> mTTAdList;

    private NativeAdvancedAd() {

        this.mNativeAdList = new ArrayList<>();
        this.mTTAdList = new ArrayList<>();
    }

    /**
     * Creates the single instance on first call; both lists live as long as that instance.
     */
    public static NativeAdvancedAd getInstance() {
        if (sInstance == null) {
            synchronized (NativeAdvancedAd.class) {
                if (sInstance == null) {
                    sInstance = new NativeAdvancedAd();
                }
            }
        }
        return sInstance;
    }

    public List<NativeAd> getNativeAdList() {
        return mNativeAdList;
    }


    public List<PAGNativeAd> getTTAdList() {
        return mTTAdList;
    }



    /**
     * The number of native ad requests per batch, and the list size that triggers the change
     * event.
     */
    public static final int sMaxAdCount = 3;

    /**
     * Does nothing, and keeps the current ads, when ads are removed or hasBbPermission is false.
     */
    public void loadNewAd() {
        if (AdUtils.isRemoveAd() || !DownloadPermissionUtils.hasBbPermission()) {

            return;
        }
        // Clearing comes first so the count starts from zero. Otherwise the size would pass
        // sMaxAdCount without ever equaling it, and the change event would not be posted.
        clearOldAd();
        loadTtAd();
    }

    /**
     * NativeAd entries are destroyed before the clear, while PAG entries are only dropped from
     * their list.
     */
    public void clearOldAd() {
        for (NativeAd nativeAd : mNativeAdList) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        }
        mNativeAdList.clear();
        mTTAdList.clear();
    }

    /**
     * Counts only PAG ads, because those are what inflateAd binds.
     */
    public int getAdSize() {
        return mTTAdList.size();
    }

    /**
     * The position must be below getAdSize(), or get() throws IndexOutOfBoundsException.
     */
    public static void inflateAd(int poisition, View adView) {
        inflateTtAd(poisition, adView);

    }

    private void loadFbAd() {
    }

    /**
     * A single request object is shared by all sMaxAdCount load calls.
     */
    PAGNativeRequest request = new PAGNativeRequest();
    private void loadTtAd() {

        // Sends every request at once without waiting, so ads are added in whatever order the
        // loads finish.
        for (int i = 0; i < sMaxAdCount; i++) {
            PAGNativeAd.loadAd(AdUtils.TT_NATIVE, request,
                    new PAGNativeAdLoadListener() {
                        @Override
                        public void onError(int code, String message) {
                            LogUtils.d("loadTtAd", "---- tt原生加载失败 " + message);
                        }

                        @Override
                        public void onAdLoaded(PAGNativeAd pagNativeAd) {

                            LogUtils.d("loadTtAd", "---- tt原生加载成功 ");

                            mTTAdList.add(pagNativeAd);

                            // Posted only when the size equals sMaxAdCount exactly. For example,
                            // with 3 requests and 1 failure the size stops at 2 and no event is
                            // posted for that batch.
                            if (mTTAdList.size() == sMaxAdCount) {

                                EventBus.getDefault().post(new MessageEvent("native_advanced_ad_changed"));
                            }
                        }
                    });

        }


    }

    private static void inflateTtAd(int poisition, View adView) {
        // adView must contain the native_ad_icon, ad_cover, native_ad_title and
        // native_ad_sponsored_label views, and it must be a ViewGroup for the cast below.
        PAGNativeAd item = NativeAdvancedAd.getInstance().getTTAdList().get(poisition);

        PAGNativeAdData nativeAdData = NativeAdvancedAd.getInstance().getTTAdList().get(poisition).getNativeAdData();
        MediaView iconView = adView.findViewById(R.id.native_ad_icon);
        ImageView coverView = adView.findViewById(R.id.ad_cover);
        TextView tvAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView tvAdSponsored = adView.findViewById(R.id.native_ad_sponsored_label);

        tvAdTitle.setText(nativeAdData.getTitle());
        tvAdSponsored.setText(nativeAdData.getDescription());

        // The ad's icon image, not a large image, is loaded into the cover view. Picasso is used
        // only when both the item and its URL are non-null.
        PAGImageItem adCover = nativeAdData.getIcon();

        if (adCover != null && adCover.getImageUrl() != null) {
            Picasso.get().load(adCover.getImageUrl()).into(coverView);
        }


        // Views that respond to ad clicks.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);
        clickViewList.add(tvAdTitle);
        clickViewList.add(tvAdSponsored);
        clickViewList.add(coverView);

        // Registers the root, title, description and cover views as clickable, so a tap on any of
        // them counts as an ad click.
        item.registerViewForInteraction(((ViewGroup) adView), clickViewList, null, null, null);
    }
    private static void inflateFbAd(int poisition, View adView) {
    }


}
