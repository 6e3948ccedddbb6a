/*
 * Lists the download choices for one item, each with a video resolution or an audio value, its
 * size and a check mark, and lets the user pick one. A click moves the checked flag from the item
 * at mCheckedPosition to the clicked item and rebinds all rows. getCheckedItem reads the choice
 * back through the same index.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;

import java.util.List;

public class DialogDownloadItemAdapter extends RecyclerView.Adapter<DialogDownloadItemAdapter.DialogDownloadItemViewHolder> {
    private List<DownloadFile> mData;
    /**
     * Index of the current choice, starting at the first item. A click unchecks the item at this
     * index, so it has to name the item that is checked when data is set.
     */
    private int mCheckedPosition = 0;
    private Context mContext;
    private FP.IAction2<View, DownloadFile> mOnItemClickListener;

    public DialogDownloadItemAdapter(Context context) {
        mContext = context;
    }

    @Override
    public DialogDownloadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DialogDownloadItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_download_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(DialogDownloadItemViewHolder holder, int position) {
        if (mData.get(position).isVideo()) {
            holder.iv_kind.setImageResource(R.drawable.ic_movie_black_24dp);
            holder.tv_title.setText(R.string.video);
            // A video resolution of 720 shows as 720p; audio rows use a k suffix, so 128 shows as
            // 128k.
            holder.tv_desc.setText(mData.get(position).getResolution() + "p");
        } else {
            holder.iv_kind.setImageResource(R.drawable.ic_album_black_24dp);
            holder.tv_title.setText(R.string.audio);
            holder.tv_desc.setText(mData.get(position).getResolution() + "k");
        }
        holder.tv_size.setText(mData.get(position).getSize());

        // Visibility is set in both branches because holders are recycled. INVISIBLE keeps the
        // check mark's space, so the row layout does not shift.
        if (mData.get(position).isChecked()) {
            holder.iv_check.setVisibility(View.VISIBLE);
        } else {
            holder.iv_check.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            // A click on the row that is already checked does nothing. Otherwise the whole list is
            // rebound, which also refreshes the position each listener captured.
            if (mCheckedPosition != position) {
                mData.get(mCheckedPosition).setChecked(false);
                mCheckedPosition = position;
                mData.get(mCheckedPosition).setChecked(true);
                notifyDataSetChanged();
            }
        });
    }

    public DownloadFile getCheckedItem() {
        // Returns null when no data has been set or when the stored entry is null.
        if (mData != null && mData.get(mCheckedPosition) != null) {
            return mData.get(mCheckedPosition);
        } else {
            return null;
        }
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<DownloadFile> data) {
        mData = data;
    }

    static class DialogDownloadItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_kind, iv_check;
        TextView tv_title, tv_desc, tv_size;

        DialogDownloadItemViewHolder(View itemView) {
            super(itemView);
            iv_kind = itemView.findViewById(R.id.iv_kind);
            iv_check = itemView.findViewById(R.id.iv_check);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            tv_size = itemView.findViewById(R.id.tv_size);
        }
    }
}
