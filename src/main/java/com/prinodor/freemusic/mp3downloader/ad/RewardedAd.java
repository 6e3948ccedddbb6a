/*
 * Contract for a rewarded ad: set showAdByListener, load, check isReady, show, then destroy.
 */
package com.prinodor.freemusic.mp3downloader.ad;

/**
 * 激励广告
 */
public interface RewardedAd {


    void showAdByListener(boolean showAdByListener);

    void load();

    boolean isReady();

    void show();

    void destroy();

}
