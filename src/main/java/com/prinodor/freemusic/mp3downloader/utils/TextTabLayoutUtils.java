/*
 * Gives each tab of a TabLayout a custom text view and animates its text alpha when tabs become
 * selected or unselected. setCustomTab installs the views and registers the listener, then
 * animates the start tab; startAnimation drives both the initial state and every later change.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;

import java.util.List;
import java.util.Objects;

public class TextTabLayoutUtils {

    public static final float UNSELECT_ALPHA = 0.5f;
    public static final float SELECTED_ALPHA = 1.0f;
    /**
     * Both sizes are 14, so the size animator keeps the text at 14 sp while only alpha visibly
     * changes.
     */
    public static final float UNSELECT_SIZE = 14f;
    public static final float SELECTED_SIZE = 14f;

    public static final long DURATION = 250;

    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titleList) {
        setCustomTab(context, tabLayout, titleList, 0);
    }

    /**
     * The layout must already hold at least titleList.size() tabs plus a tab at index; otherwise
     * getTabAt returns null and requireNonNull throws NullPointerException.
     */
    public static void setCustomTab(Context context, TabLayout tabLayout, List<String> titleList, int index) {
        for (int i = 0; i < titleList.size(); i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(createTabView(context, titleList.get(i)));
        }

        // Each call adds another listener, so calling it twice on one layout runs two animations
        // per change.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                startAnimation(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                startAnimation(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener fires only on later changes, so the start tab is animated here by hand; the
        // other tabs keep the 0.5 alpha set in createTabView.
        startAnimation(Objects.requireNonNull(tabLayout.getTabAt(index)), true);
    }

    private static void startAnimation(TabLayout.Tab tab, boolean selected) {
        View tabView = tab.getCustomView();
        // Tabs with no custom view, such as those beyond titleList, are skipped.
        if (tabView == null) return;

        TextView textView = tabView.findViewById(R.id.textView);
        ValueAnimator sizeAnimator, alphaAnimator;

        // Selecting animates alpha from 0.5 up to 1.0; unselecting runs 1.0 back to 0.5.
        if (selected) {
            sizeAnimator = ValueAnimator.ofFloat(UNSELECT_SIZE, SELECTED_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(UNSELECT_ALPHA, SELECTED_ALPHA);
        } else {
            sizeAnimator = ValueAnimator.ofFloat(SELECTED_SIZE, UNSELECT_SIZE);
            alphaAnimator = ValueAnimator.ofFloat(SELECTED_ALPHA, UNSELECT_ALPHA);
        }

        sizeAnimator.addUpdateListener(animation -> textView.setTextSize((float) animation.getAnimatedValue()));

        alphaAnimator.addUpdateListener(animation -> textView.setAlpha((float) animation.getAnimatedValue()));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sizeAnimator, alphaAnimator);
        // Both animators share one 250 ms decelerating run.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(DURATION).start();
    }

    private static View createTabView(Context context, String title) {
        // The view is inflated with no parent, and its image is hidden, so only the title shows.
        View view = View.inflate(context, R.layout.tab_item_view, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(title);
        textView.setTextSize(UNSELECT_SIZE);
        textView.setTextColor(ColorUtils.getColorByAttributeId(context, R.attr.my_title_color));
        textView.setAlpha(UNSELECT_ALPHA);
        return view;
    }

}
