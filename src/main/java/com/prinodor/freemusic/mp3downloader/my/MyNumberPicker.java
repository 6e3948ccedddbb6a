/*
 * A NumberPicker whose one change is focus blocking, applied from every constructor, so the picker
 * behaves the same whether it is built in code or inflated from XML through the two-argument
 * constructor.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Number picker of the player's sleep timer (hours and minutes in player_controller). The player
 * lives in an overlay window, where a soft keyboard cannot type into the picker's text field, so
 * the value is chosen by scrolling only: the text field never takes focus.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
        init();
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // FOCUS_BLOCK_DESCENDANTS keeps the picker's child EditText from taking focus, while
        // scrolling and flinging still change the value.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
