/*
 * A RelativeLayout that takes every touch and turns a tap into a click only in the full player
 * modes. onTouchEvent stores the raw Y on down and, on up, calls performClick only if Y is
 * unchanged and FloatingPlayerService.sPlayerType is the full or full video type.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

public class PlayerUiLayout extends RelativeLayout {
    public PlayerUiLayout(Context context) {
        super(context);
    }

    public PlayerUiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Raw screen Y of the last ACTION_DOWN; only Y is compared, so a pure sideways move still
     * clicks.
     */
    private float mDownY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // only an unmoved touch in the larger player types counts as a click
                if (event.getRawY() == mDownY) {
                    if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                            || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_VIDEO_FULL) {
                        performClick();
                    }

                }

                break;

        }
        // Returning true for every action, move and cancel included, keeps the whole gesture in
        // this view.
        return true;
    }

}
