/*
 * Base observer for a Single whose subclass acts on the value. Being Disposable, the instance
 * returned by subscribeWith can be disposed to drop a result still pending.
 */
package com.prinodor.freemusic.mp3downloader.my;

import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * A DisposableSingleObserver whose callbacks have default bodies, so a subclass overrides only
 * what it needs and may call super. An error is printed and logged.
 */
public class MyDisposableSingleObserver<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // getMessage can be null, which is logged as the text null.
        LogUtils.d("---- onError: " + e.getMessage());
    }
}
