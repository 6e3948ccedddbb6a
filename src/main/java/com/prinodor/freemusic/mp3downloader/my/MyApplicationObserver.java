/*
 * Turns process lifecycle events into one shared flag. onStateChanged sets sIsForeground on
 * ON_START and clears it on ON_STOP, logging each change with the package name, and ignores every
 * other event.
 */
package com.prinodor.freemusic.mp3downloader.my;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

/**
 * Observes the process lifecycle (ProcessLifecycleOwner, added in BasicApp.onCreate) and keeps
 * sIsForeground: true from the first activity's ON_START until the last one's ON_STOP. The splash
 * ad, the player's remote controls and the media session read it.
 */
public class MyApplicationObserver implements LifecycleEventObserver {

    /**
     * False until the process lifecycle reports ON_START, so code running before any activity is
     * visible sees the app as in the background.
     */
    public static volatile boolean sIsForeground = false;

    /**
     * Used only for its package name in the log lines.
     */
    private final BasicApp mApp;

    public MyApplicationObserver(BasicApp app) {
        mApp = app;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // ProcessLifecycleOwner reports ON_START when the first activity starts and ON_STOP, after
        // a short delay, when the last one stops. Moving between activities therefore does not
        // clear the flag.
        switch (event) {
            case ON_START:
                sIsForeground = true;
                LogUtils.d("---- " + mApp.getPackageName() + " 进入前台");
                break;
            case ON_STOP:
                sIsForeground = false;
                LogUtils.d("---- " + mApp.getPackageName() + " 进入后台");
                break;
            // ON_CREATE, ON_RESUME, ON_PAUSE, ON_DESTROY and ON_ANY leave the flag as it is.
            default:
                break;
        }
    }
}
