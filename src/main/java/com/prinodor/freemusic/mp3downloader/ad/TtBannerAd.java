/*
 * BannerAd implementation whose load and destroy do nothing, so it shows no banner.
 */
package com.prinodor.freemusic.mp3downloader.ad;

public class TtBannerAd implements BannerAd {

    @Override
    public void load() {


    }

    @Override
    public void destroy() {

    }
}
