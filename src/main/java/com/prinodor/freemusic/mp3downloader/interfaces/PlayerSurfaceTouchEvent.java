/*
 * Gets each MotionEvent from the player surface, one call per event.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

import android.view.MotionEvent;

/**
 * Receives every touch on the player surface while the mini player is shown.
 */
public interface PlayerSurfaceTouchEvent {

    void onEvent(MotionEvent event);
}
