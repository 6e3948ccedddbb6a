/*
 * InterstitialAd implementation with empty methods: it never reports ready, and show does nothing.
 */
package com.prinodor.freemusic.mp3downloader.ad;

public class TtInterstitialAd implements InterstitialAd {

    @Override
    public void load() {


    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show() {


    }
}
