/*
 * Builds a rounded-rectangle thumb in two states and a transparent track, then passes them to
 * RecyclerView's initFastScroller through reflection. The same thumb and track serve both the
 * vertical and the horizontal scrollbar. Any reflection failure is logged and ignored, so a
 * missing method never stops the screen from opening.
 */
package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * Gives a long list a draggable fast-scroll thumb: RecyclerView's own fast scroller, which the
 * layout attribute app:fastScrollEnabled turns on, set up from code with a thumb in the theme's
 * primary colour. RecyclerView builds it only in its package-private initFastScroller, so that
 * method is called by reflection; if it is missing the list simply has no thumb.
 */
public class RvFastScroller {

    /**
     * Corner radius in dp, turned into pixels with the density of the list's context.
     */
    private static final int THUMB_RADIUS_DP = 3;

    public static void initFastScroller(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        Context context = recyclerView.getContext();
        // The colour comes from the list's own context, so a list inside a screen with a different
        // theme follows that theme.
        int color = ColorUtils.getColorByAttributeId(context, R.attr.my_primary_color);

        StateListDrawable thumb = new StateListDrawable();
        // Solid while dragged, half transparent otherwise.
        thumb.addState(new int[]{android.R.attr.state_pressed}, thumbShape(context, color));
        // The mask keeps the colour's RGB and replaces its alpha byte with 0x99. The pressed state
        // is added first because StateListDrawable uses the first state that matches, and the
        // empty set matches everything.
        thumb.addState(new int[]{}, thumbShape(context, (color & 0x00FFFFFF) | 0x99000000));
        Drawable track = new ColorDrawable(Color.TRANSPARENT);

        try {
            Method method = RecyclerView.class.getDeclaredMethod("initFastScroller",
                    StateListDrawable.class, Drawable.class, StateListDrawable.class, Drawable.class);
            method.setAccessible(true);
            // The arguments are vertical thumb, vertical track, horizontal thumb and horizontal
            // track, in the order of the declared parameters.
            method.invoke(recyclerView, thumb, track, thumb, track);
        } catch (Exception e) {
            // Catches both a missing method and anything the call itself throws, which arrives
            // wrapped in InvocationTargetException.
            LogUtils.d("---- fast scroller unavailable: " + e);
        }
    }

    private static Drawable thumbShape(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DensityUtils.dp2px(context, THUMB_RADIUS_DP));
        shape.setColor(color);
        return shape;
    }
}
