/*
 * Contract for a banner ad that loads into its host and is destroyed afterward.
 */
package com.prinodor.freemusic.mp3downloader.ad;

/**
 * 横幅广告
 */
public interface BannerAd {

    void load();

    void destroy();

}
