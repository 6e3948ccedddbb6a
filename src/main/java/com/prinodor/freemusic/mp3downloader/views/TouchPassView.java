/*
 * Image view that treats two touches within 300 ms as a double click. It returns false from its
 * touch handling so touches pass through to the views beneath it.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.prinodor.freemusic.mp3downloader.interfaces.FP;

public class TouchPassView extends AppCompatImageView {
    private FP.IAction mOnDoubleClick;
    private boolean mIsDoubleClicked = false;
    /**
     * Posted after the first touch to close the 300 ms window; it is cancelled if a second touch
     * arrives first.
     */
    Runnable mRunnable = () -> mIsDoubleClicked = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    Handler mHandler = new Handler();

    public TouchPassView(Context context) {
        this(context, null);
    }

    public TouchPassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        actionDown();
        // After returning false for a down event, the view normally receives no further events
        // from that gesture, so each touch usually reaches actionDown once.
        return false;
    }

    private void actionDown() {
        if (mIsDoubleClicked) {
            if (mOnDoubleClick != null) mOnDoubleClick.invoke();
            mIsDoubleClicked = false;
            mHandler.removeCallbacks(mRunnable);
        } else {
            mIsDoubleClicked = true;
            mHandler.postDelayed(mRunnable, 300);
        }
    }

    public void setOnDoubleClick(FP.IAction f) {
        mOnDoubleClick = f;
    }
}
