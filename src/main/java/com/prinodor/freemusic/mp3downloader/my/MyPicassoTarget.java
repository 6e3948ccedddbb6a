/*
 * Keeps Picasso targets reachable through one shared, bounded deque that is filled at construction
 * time. An entry is never removed when its load ends; it only drops out when newer targets push it
 * out.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Target;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Picasso Target for loads whose target is an anonymous object (the notification and lock-screen
 * covers in MediaSessionUtils). Picasso keeps only a weak reference to a Target, so such a target
 * could be collected before its image arrives and the callback would never run. Each new
 * MyPicassoTarget is therefore kept strongly among the most recent MAX_PENDING ones, which covers
 * the few cover loads in flight at a time. onPrepareLoad does nothing; subclasses implement
 * onBitmapLoaded and onBitmapFailed.
 */
public abstract class MyPicassoTarget implements Target {

    private static final int MAX_PENDING = 8;

    private static final Deque<MyPicassoTarget> sRecentTargets = new ArrayDeque<>();

    public MyPicassoTarget() {
        // Locked because targets may be created on different threads. With 8 held, the ninth
        // construction drops the oldest, which is then held only by whatever else still refers to
        // it.
        synchronized (sRecentTargets) {
            if (sRecentTargets.size() >= MAX_PENDING) {
                sRecentTargets.pollFirst();
            }
            sRecentTargets.addLast(this);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
