/*
 * Serves a fixed set of fragments to a pager, with tab titles taken from a parallel list. Titles
 * and fragments share indexes, so position i shows fragments.get(i) under titleList.get(i).
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TitleTabFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titleList;
    private List<Fragment> fragments;

    public TitleTabFragmentAdapter(@NonNull FragmentManager fm, List<String> titleList, List<Fragment> fragments) {
        super(fm);
        this.titleList = titleList;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null fragment list gives a count of 0, so the pager never asks for items.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments != null ? fragments.get(i) : null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titleList must have at least as many entries as there are fragments, or get(position)
        // throws for the extra pages.
        return titleList != null ? titleList.get(position) : "";
    }
}
