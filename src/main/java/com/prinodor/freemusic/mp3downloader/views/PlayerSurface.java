/*
 * Frame layout that, while the floating player is in mini mode, takes every touch event away from
 * its children and hands it to a registered listener. In any other mode, touches are dispatched
 * normally.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prinodor.freemusic.mp3downloader.interfaces.PlayerSurfaceTouchEvent;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

public class PlayerSurface extends FrameLayout {
    private PlayerSurfaceTouchEvent mTouchEvent_mini;

    public PlayerSurface(Context context) {
        super(context);
    }

    public PlayerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The mode is read on each event, so switching modes takes effect from the next touch.
        if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
            if (mTouchEvent_mini != null) {
                mTouchEvent_mini.onEvent(event);
            }
            // Returns true even when no listener is set, so the event is consumed and children
            // never see it.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }


    public void setTouchEvent_mini(PlayerSurfaceTouchEvent mTouchEvent_mini) {
        this.mTouchEvent_mini = mTouchEvent_mini;
    }

}
