/*
 * Serves a fixed set of prebuilt page views to a ViewPager and supplies each page's tab title.
 * Pages are attached and detached as the same view objects rather than rebuilt.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * PagerAdapter over pages that are built beforehand (views, not fragments), with a title per page
 * for TabLayout.setupWithViewPager. The two lists are index-aligned: page i shows views[i] under
 * titles[i].
 */
public class TitleTabPageAdapter extends PagerAdapter {

    private final List<View> mViews;
    private final List<String> mTitles;

    /**
     * Both lists are kept as given, not copied.
     */
    public TitleTabPageAdapter(List<View> views, List<String> titles) {
        mViews = views;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        // A null view list means no pages.
        return mViews != null ? mViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // A page the pager dropped earlier may still be attached to the pager.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view. It stays in mViews, and instantiateItem attaches it again when
        // the page returns.
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list, or fewer titles than views, gives an empty title for the extra pages.
        return mTitles != null && position < mTitles.size() ? mTitles.get(position) : "";
    }
}
