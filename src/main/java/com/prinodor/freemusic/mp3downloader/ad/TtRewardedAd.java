/*
 * RewardedAd implementation in which every method is empty and isReady always returns false, so no
 * ad is ever loaded, shown or rewarded.
 */
package com.prinodor.freemusic.mp3downloader.ad;

public class TtRewardedAd implements RewardedAd {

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

    @Override
    public void showAdByListener(boolean isCancelable) {

    }
}
