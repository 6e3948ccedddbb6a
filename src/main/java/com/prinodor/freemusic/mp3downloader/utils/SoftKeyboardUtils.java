/*
 * Compares the visible window height on each global-layout pass with a remembered baseline, and
 * reports large drops or rises to a listener.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Reports the soft keyboard opening and closing in an activity, told apart by how much the
 * visible part of the window shrinks.
 */
public class SoftKeyboardUtils {

    /**
     * A shrink smaller than this (in pixels) is taken for a system bar change, not a keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    /**
     * Watches the activity's window for its lifetime. keyboardShow gets the keyboard height when
     * the visible area shrinks by more than 200 px; keyboardHide gets the height given back when
     * it grows by as much again.
     */
    public static void setListener(Activity activity, OnSoftKeyboardChangeListener listener) {
        View rootView = activity.getWindow().getDecorView();
        // A one-element array lets the lambda update the baseline. Zero means no height has been
        // measured yet, so the first pass only records the height.
        final int[] lastVisibleHeight = {0};
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            if (lastVisibleHeight[0] == 0) {
                lastVisibleHeight[0] = visibleHeight;
                return;
            }
            if (lastVisibleHeight[0] == visibleHeight) {
                return;
            }
            // Positive when the visible area got smaller. A change of 200 px or less leaves the
            // baseline as it was, so later heights are still measured against the last reported
            // state.
            int diff = lastVisibleHeight[0] - visibleHeight;
            if (diff > MIN_KEYBOARD_HEIGHT) {
                // A null listener is allowed, and the baseline still moves.
                if (listener != null) {
                    listener.keyboardShow(diff);
                }
                lastVisibleHeight[0] = visibleHeight;
            } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                if (listener != null) {
                    listener.keyboardHide(-diff);
                }
                lastVisibleHeight[0] = visibleHeight;
            }
        });
    }

    /**
     * Both callbacks run on the main thread during the layout pass, and height is the shrink or
     * growth in pixels.
     */
    public interface OnSoftKeyboardChangeListener {
        void keyboardShow(int height);

        void keyboardHide(int height);
    }
}
