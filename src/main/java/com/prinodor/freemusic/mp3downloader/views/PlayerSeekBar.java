/*
 * A seek bar that posts user drags over EventBus and ignores progress set from code while the user
 * holds the thumb. Calling setOnSeekBarChangeListener installs an internal listener that sends
 * each dragged position as two MessageEvents and flips isUserTrackingTouch on touch start and
 * stop. setProgress reads that flag, so playback updates cannot move the thumb from under the
 * finger.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class PlayerSeekBar extends AppCompatSeekBar {
    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code also reaches this callback, but with fromUser false, so
                // it posts nothing.
                if (fromUser) {
                    MessageEvent event1 = new MessageEvent("msg_user_tracking_seek_bar");
                    event1.setExtraInt(progress);
                    EventBus.getDefault().post(event1);

                    // The same value goes out under a second message name, so subscribers to
                    // either name get the dragged position.
                    MessageEvent event2 = new MessageEvent("msg_player_current_time");
                    event2.setExtraInt(progress);
                    EventBus.getDefault().post(event2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserTrackingTouch = false;
            }
        });
    }

    /**
     * Set only by the internal listener between touch start and stop; it stays false if
     * setOnSeekBarChangeListener is never called.
     */
    private boolean isUserTrackingTouch = false;

    @Override
    public synchronized void setProgress(int progress) {
        if (!isUserTrackingTouch) {
            super.setProgress(progress);
        }
    }
}
