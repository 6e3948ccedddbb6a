/*
 * A LinearLayout subclass that adds no behaviour of its own; its three constructors pass straight
 * to the parent, so it lays out children exactly as LinearLayout does.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatingWindowView extends LinearLayout {
    public FloatingWindowView(Context context) {
        super(context);
    }

    public FloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
