/*
 * Base RecyclerView adapter for searchable lists. Subclasses supply the match test for each item,
 * while the base keeps the full list so that a search can filter it and cancelling can restore it.
 * setData copies the list into mData_origin. onSearch rebuilds mData from that copy, and
 * onSearchCancel replaces mData with a fresh copy of it. All rows use one layout and a
 * BaseViewHolder.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mData;
    protected List<T> mData_origin = null;// Dùng để lọc khi search

    protected BaseSearchAdapter() {
    }

    public BaseSearchAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }
    public abstract String getMatchContent(int position);
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * The snapshot is a separate copy, so onSearch can clear mData without losing items. A null
     * list leaves the previous snapshot in place.
     */
    public void setData(List<T> data) {
        mData = data;
        if (mData != null) {
            mData_origin = null;
            mData_origin = new ArrayList<T>(mData);
        }
    }

    /**
     * check whether src contains every character of keywords in order
     */
    public boolean isMatch(String src, String keywords) {
        // Each keyword character is looked up in either case, and the earliest hit wins. The
        // search for the next character continues after that hit. For example, "Hello World" with
        // "hw": H is found at 0, leaving "ello World", then w is found, so it matches. Null
        // sources and empty keywords also match.
        if (src == null) {
            return true;
        }

        boolean matched = true;
        for (char c : keywords.toCharArray()) {
            String temp = "" + c;
            int index = src.indexOf(temp.toUpperCase());
            int index2 = src.indexOf(temp.toLowerCase());
            matched = (index != -1 || index2 != -1);
            if (!matched) {
                break;
            }

            if (index != -1 && index2 != -1) {
                index = Math.min(index, index2);
            } else {
                index = Math.max(index, index2);
            }
            src = src.substring(index + 1);
        }
        return matched;
    }

    /**
     * check if each items is contain keywords
     */
    public void onSearch(String keywords) {
        if (mData_origin != null) {
            mData.clear();
            notifyDataSetChanged();

            for (int i = 0; i < mData_origin.size(); i++) {
                // The index passed is into mData_origin, not into mData.
                if (isMatchContent(i, keywords)) {
                    mData.add(mData_origin.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void onSearchCancel() {
        // Without a snapshot, mData stays null, so the list has no rows and no refresh is sent.
        mData = null;
        if (mData_origin != null) {
            mData = new ArrayList<T>(mData_origin);
            notifyDataSetChanged();
        }
    }

    public abstract boolean isMatchContent(int position, String keywords);

}
