/*
 * ViewHolder that looks up each child view by id once and caches it, and offers a chainable
 * setText helper.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder{

    private final View mItemView;
    private SparseArray<View> mChildViews;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mChildViews = new SparseArray<View>();
    }

    public View getView(int viewId) {
        // A null lookup is cached too, but SparseArray.get returns null for it, so the search
        // repeats on each call.
        View childView = mChildViews.get(viewId);
        if(childView == null){
            childView = mItemView.findViewById(viewId);
            mChildViews.put(viewId, childView);
        }
        return childView;
    }

    public BaseViewHolder setText(int viewId, String text){
        TextView textView = (TextView) getView(viewId);
        // Null text clears the view instead of leaving old text from a recycled row.
        if(text != null){
            textView.setText(text);
        }else{
            textView.setText("");
        }
        return this;
    }
}
