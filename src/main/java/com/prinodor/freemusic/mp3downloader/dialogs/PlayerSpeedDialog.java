/*
 * Builds a single-choice list of fixed playback speeds and checks the stored one. A tap saves the
 * new speed, posts the update event and closes the list. The constructor sets nothing, so the
 * caller must call showDialog, which adds the title, items and cancel button and then shows the
 * builder.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 倍速选择Dialog. The chosen speed is stored in "key_player_speed_value" and the player is told
 * through "update_player_speed".
 */
public class PlayerSpeedDialog extends BaseAlertDialogBuilder {
    /**
     * The same values the player maps to YouTube playback rates, so every choice works for both
     * players.
     */
    private static final float[] SPEEDS = {0.25F, 0.5F, 0.8F, 1F, 1.2F, 1.5F, 2F};

    public PlayerSpeedDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        float speed = PrefsUtils.getFloat("key_player_speed_value", 1F);
        // A stored value that is not in the list checks normal speed.
        int checkedItem = 3;
        String[] items = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            // Same text as the player's speed label, e.g. "x 1.5".
            items[i] = "x " + SPEEDS[i];
            // Exact float equality holds because a stored value is written from this same array by
            // the handler below. Any other value leaves the default checked.
            if (SPEEDS[i] == speed) {
                checkedItem = i;
            }
        }
        setTitle(R.string.dialog_player_speed);
        // which is the index into items and SPEEDS alike, because both arrays are filled in the
        // same loop order.
        setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
            LogUtils.d("---- player speed " + SPEEDS[which]);
            PrefsUtils.putFloat("key_player_speed_value", SPEEDS[which]);
            EventBus.getDefault().post(new MessageEvent("update_player_speed"));
            dialog.dismiss();
        });
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        show();
    }
}
