/*
 * Used as the subscriber of background Completables such as the playlist writes in PlayerData, so
 * a failure ends in this onError and not in RxJava's global error handler.
 */
package com.prinodor.freemusic.mp3downloader.my;

import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * Observer for fire-and-forget Completables: completion does nothing, an error is printed and
 * logged.
 */
public class MyDisposableCompletableObserver extends DisposableCompletableObserver {

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        LogUtils.d("---- onError: " + e.getMessage());
    }
}
