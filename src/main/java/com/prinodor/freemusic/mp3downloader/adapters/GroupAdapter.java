/*
 * Lists local music grouped by singer, album or folder in a RecyclerView, with the grouping fixed
 * by the type given at construction. The type picks the row layout when rows are created and, at
 * bind time, whether a row loads a cover image or shows a description. Data comes from setData,
 * and a tap passes the tapped view and group to an optional listener.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    private int mType;
    private Context mContext;
    /**
     * The caller's list is held as is; while it is null the adapter reports zero rows.
     */
    private List<? extends LocalMediaUtils.IGroupMusic> mData;
    private FP.IAction2<View, LocalMediaUtils.IGroupMusic> mOnItemClickListener;

    public GroupAdapter(@NonNull Context context, @Type int type) {
        mContext = context;
        mType = type;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on mType alone and viewType is ignored; TYPE_FOLDER and any value not
        // listed use the folder layout.
        switch (mType) {
            case TYPE_SINGER:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_singer, parent, false));
            case TYPE_ALBUM:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_group, parent, false));
            default:
                return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_music_folder, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.tv_title.setText(mData.get(position).getTitle());
        // Rows other than folders load a cover and leave tv_desc untouched, while folder rows set
        // only the description.
        if (mType != TYPE_FOLDER) Picasso.get().load(mData.get(position).getCoverUrl()).into(holder.iv_cover);
        else holder.tv_desc.setText(mData.get(position).getDesc());
        // The listener is looked up at tap time, so one set after binding still receives taps. The
        // item is taken from the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.invoke(v, mData.get(position));
        });
    }

    public void setOnItemClickListener(FP.IAction2<View, LocalMediaUtils.IGroupMusic> l) {
        mOnItemClickListener = l;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title, tv_desc;

        GroupViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    public void setData(List<? extends LocalMediaUtils.IGroupMusic> data) {
        // Replaces the list without notifying, so the caller must refresh the view.
        this.mData = data;
    }

    public static final int TYPE_SINGER = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_FOLDER = 2;

    @IntDef({TYPE_SINGER, TYPE_ALBUM, TYPE_FOLDER})
    public @interface Type {
    }
}
