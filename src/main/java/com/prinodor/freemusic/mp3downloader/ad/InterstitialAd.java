/*
 * Contract for an interstitial ad: load, check isReady, show, then destroy.
 */
package com.prinodor.freemusic.mp3downloader.ad;

/**
 * 插页广告
 */
public interface InterstitialAd {

    void load();

    boolean isReady();

    void show();

    void destroy();
}
