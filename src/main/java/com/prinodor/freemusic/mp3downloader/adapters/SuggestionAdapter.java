/*
 * Adapts a list of suggestion strings into rows that show the text and an arrow icon, and forwards
 * taps to two optional callbacks. The caller supplies the list with setSuggestions, registers the
 * callbacks, and triggers the redraw. Each bound row's item view and arrow pass the tapped view
 * and that row's string to the matching callback.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionVH> {

    private final Context mContext;
    /**
     * Null until setSuggestions is called, and getItemCount reports 0 while it is null. The
     * caller's list object is kept as is, so clear() empties the caller's list too.
     */
    private ArrayList<String> mSuggestions;
    private FP.IAction2<View, String> mOnItemClickListener;
    private FP.IAction2<View, String> mOnArrowClickListener;

    public SuggestionAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public SuggestionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestionVH(LayoutInflater.from(mContext).inflate(R.layout.item_search_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionVH holder, int position) {
        holder.tv_suggestion.setText(mSuggestions.get(position));
        // The lambdas read the listener fields when tapped, not when bound, so a listener set
        // after binding still takes effect. The string is looked up by the position captured at
        // bind time.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.invoke(view, mSuggestions.get(position));
            }
        });

        holder.iv_arrow.setOnClickListener(view -> {
            if (mOnArrowClickListener != null) {
                mOnArrowClickListener.invoke(view, mSuggestions.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSuggestions == null ? 0 : mSuggestions.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must request the redraw after swapping
     * lists.
     */
    public void setSuggestions(ArrayList<String> suggestions) {
        this.mSuggestions = suggestions;
    }

    public void setOnItemClickListener(FP.IAction2<View, String> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnArrowClickListener(FP.IAction2<View, String> onArrowClickListener) {
        this.mOnArrowClickListener = onArrowClickListener;
    }

    /**
     * With no list yet, nothing is cleared and no redraw is requested.
     */
    public void clear() {
        if (mSuggestions != null) {
            mSuggestions.clear();
            notifyDataSetChanged();
        }
    }

    class SuggestionVH extends RecyclerView.ViewHolder {

        TextView tv_suggestion;
        ImageView iv_arrow;

        SuggestionVH(@NonNull View itemView) {
            super(itemView);
            tv_suggestion = itemView.findViewById(R.id.tv_suggestion);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }
}
