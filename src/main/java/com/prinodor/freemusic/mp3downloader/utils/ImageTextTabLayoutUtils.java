/*
 * Builds an icon-and-title custom view for each tab of an existing TabLayout and animates each
 * tab's tint when its selection changes. setCustomTab installs the views first, then registers a
 * listener that runs startAnimation forward on selection and backward on unselection, and finally
 * animates the chosen starting tab directly. The views must be installed before any animation,
 * because startAnimation does nothing for a tab without a custom view.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;

import java.util.Objects;

import java.util.List;

public class ImageTextTabLayoutUtils {
    /**
     * Length in milliseconds shared by every selection animation.
     */
    public static final long DURATION = 250;
    public static final float SELECTED_SIZE = 12.0f;
    public static final float UNSELECT_SIZE = 12.0f;
    public static final float SELECTED_SCALE = 0.8f;
    public static final float UNSELECT_SCALE = 0.8f;
    public static final float SELECTED_ALPHA = 1.0f;
    public static final float UNSELECT_ALPHA = 0.5f;

    /**
     * Same as the five-argument form, with index 0 animated as the selected tab.
     */
    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titleList, List<Drawable> drawableList) {
        setCustomTab(context, tabLayout, titleList, drawableList, 0);
    }

    /**
     * The tabs must already exist. Each index below titleList.size(), and selectedIndex too, must
     * name a tab, or requireNonNull throws NullPointerException. drawableList needs at least as
     * many entries as titleList. Each call adds one more listener, so calling this twice on one
     * TabLayout runs every animation twice.
     */
    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titleList, List<Drawable> drawableList, int selectedIndex) {
        for (int i = 0; i < titleList.size(); i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(createTabView(context, titleList.get(i), drawableList.get(i)));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startAnimation(context, tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                startAnimation(context, tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener did not exist when the current selection was made, so it got no callback
        // for it; this call gives the tab at selectedIndex its selected colour.
        startAnimation(context, Objects.requireNonNull(tabLayout.getTabAt(selectedIndex)), true);
    }


    /**
     * @param isSelected true is selected false is Unselected
     */
    private static void startAnimation(Context context, TabLayout.Tab tab, boolean isSelected) {
        // Colours are read from the application's theme context on every call, not from the passed
        // context. Selecting blends from the my_main_tab_bottom_selected colour to the
        // my_switch_activated_color colour, and unselecting runs the same blend in reverse.
        View view = tab.getCustomView();
        if (null == view) return;
        TextView textView = view.findViewById(R.id.textView);
        ImageView imageView = view.findViewById(R.id.imageView);
        ValueAnimator sizeAnimator;
        ValueAnimator alphaAnimator;
        ValueAnimator scaleAnimator;
        ValueAnimator colorAnimator;
        int colorSelectedDefault = ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(),R.attr.my_switch_activated_color);
        int colorSelect = ColorUtils.getColorByAttributeId(BasicApp.getInstance().getThemeContext(),R.attr.my_main_tab_bottom_selected);
        if (isSelected) {
            sizeAnimator = ValueAnimator.ofFloat(UNSELECT_SIZE, SELECTED_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(UNSELECT_ALPHA, SELECTED_ALPHA);
            scaleAnimator = ValueAnimator.ofFloat(UNSELECT_SCALE, SELECTED_SCALE);
            colorAnimator = ValueAnimator.ofArgb(colorSelect, colorSelectedDefault);
        } else {
            sizeAnimator = ValueAnimator.ofFloat(SELECTED_SIZE, UNSELECT_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(SELECTED_ALPHA, UNSELECT_ALPHA);
            scaleAnimator = ValueAnimator.ofFloat(SELECTED_SCALE, UNSELECT_SCALE);
            colorAnimator = ValueAnimator.ofArgb(colorSelectedDefault, colorSelect);
        }
        // A single listener applies the same interpolated ARGB value to both the icon and the
        // title on each frame, so the two stay in step.
        colorAnimator.addUpdateListener(animation -> {
            imageView.setColorFilter((int)animation.getAnimatedValue());
            textView.setTextColor((int)animation.getAnimatedValue());
        });

        // The set imposes one duration and one interpolator on all four animators, so they start
        // together and finish together after 250 ms.
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(sizeAnimator, alphaAnimator, scaleAnimator,colorAnimator);
        animSet.setInterpolator(new DecelerateInterpolator());//刚开始速度最快，然后慢慢减速，结束时达到速度0。
        animSet.setDuration(DURATION).start();
    }


    /**
     * Inflated with no parent; TabLayout attaches it once it becomes a tab's custom view.
     */
    private static View createTabView(Context context, String title, Drawable drawable) {
        View view = View.inflate(context, R.layout.tab_item_view, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageDrawable(drawable);
        // Starts in the my_main_tab_bottom_selected colour, which is the unselected end of the
        // blend in startAnimation, so unselected tabs look right before any animation runs.
        imageView.setColorFilter(ColorUtils.getColorByAttributeId(context,R.attr.my_main_tab_bottom_selected));
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(title);
        textView.setTextColor(ColorUtils.getColorByAttributeId(context,R.attr.my_main_tab_bottom_selected));
        return view;
    }


}
