/*
 * Shows a RecyclerView of PlainAlbumData rows in two kinds: entries whose isHeader() is true
 * become a playlist title row that opens the album through NavigationHelper, and the rest become
 * track rows with position, title, author, cover, a playing highlight and optional download
 * controls. getItemViewType picks the kind from isHeader(), onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder tells them apart by holder class, so the three must agree.
 * The list is held by reference: setData stores the caller's list without notifying, getData hands
 * the same list back, and clear empties it in place and then calls notifyDataSetChanged.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class MP3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MP3 = 1;

    /**
     * Called with the row view and its data when a track row is tapped; while null, taps on track
     * rows do nothing.
     */
    private FP.IAction2<View, PlainAlbumData> mOnItemClickListener;
    /**
     * Never null: setData swaps a null argument for an empty list.
     */
    private List<PlainAlbumData> mData = new ArrayList<>();

    private final Context mContext;
    /**
     * When false, every track row hides its option container, so neither download icon nor spinner
     * shows.
     */
    private Boolean mShowDownload;

    public MP3Adapter(Context context, boolean showDownload) {
        this.mContext = context;
        this.mShowDownload = showDownload;
    }

    /**
     * Download controls are shown by default.
     */
    public MP3Adapter(Context context) {
        this(context, true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER is inflated as a track row.
        if (viewType == TYPE_HEADER) {
            return new MP3HeaderVH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3_header, parent, false));
        }
        return new MP3VH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header data only reach MP3HeaderVH because getItemViewType and onCreateViewHolder both
        // key off isHeader().
        if (holder instanceof MP3HeaderVH) {
            MP3HeaderVH itemvh = (MP3HeaderVH) holder;
            PlainAlbumData data = mData.get(position);
            OnlinePlaylistEntity playlist = data.getPlaylist();
            itemvh.title.setText(playlist.getName());
            itemvh.itemView.setOnClickListener(v -> {
                // Only the playlist id and name reach the album screen; the other two fields are
                // empty strings.
                AlbumSummary albumSummary = new AlbumSummary(playlist.getPlaylistId(), playlist.getName(), "", "");
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_MP3_MORE, albumSummary);
            });
        } else {
            MP3VH itemvh = (MP3VH) holder;
            PlainAlbumData data = mData.get(position);
            // A spin started by an earlier bind of this holder ends here; case 1 starts a new one.
            if (itemvh.downloadingAnimator != null) itemvh.downloadingAnimator.cancel();
            LocalMusicVO music = data.getMusic();
            // Both branches set the title color, the position color and the indicator visibility,
            // so a recycled holder never keeps the highlight of the row it showed before.
            if (music.isPlaying()) {
                itemvh.title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
                itemvh.position.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
                itemvh.playingIndicator.setVisibility(View.VISIBLE);
            } else {
                itemvh.title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
                itemvh.position.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_subtitle_color));
                itemvh.playingIndicator.setVisibility(View.INVISIBLE);
            }
            // Shows the position stored in the data, not the adapter position; the empty-string
            // concatenation turns the number into text.
            itemvh.position.setText(mData.get(position).getPosition() + "");
            itemvh.title.setText(music.getTitle());
            itemvh.subtitle.setText(music.getAuthor());
            // Picasso loads the cover asynchronously into the reused ImageView.
            Picasso.get().load(music.getCoverUrl()).into(itemvh.cover);
            // The lambda captures the position from bind time and reads mData when the tap
            // happens.
            itemvh.itemView.setOnClickListener(v -> {
                if (null != mOnItemClickListener)
                    mOnItemClickListener.invoke(itemvh.itemView, mData.get(position));
            });

            if (mShowDownload) {
                boolean isBuyable = false;
                for (String prefix : DownloadPermissionUtils.COPYRIGHT) {
                    if (music.getFilePath().contains(prefix)) {
                        isBuyable = true;
                        break;
                    }
                }
                // Buyable tracks without download permission hide the options and return early, so
                // neither the status switch nor the download click listener runs for that bind.
                if (isBuyable && !DownloadPermissionUtils.hasDownloadPermission()) {
                    itemvh.optionContainer.setVisibility(View.INVISIBLE);
                    return;
                }
                itemvh.optionContainer.setVisibility(View.VISIBLE);

                // 0: not downloaded, 1: downloading, 2: downloaded
                switch (mData.get(position).getDownloadStatus()) {
                    case PlainAlbumData.DOWNLOAD_NOT:
                        itemvh.downloading.setVisibility(View.INVISIBLE);
                        itemvh.download.setVisibility(View.VISIBLE);
                        itemvh.download.setImageResource(R.drawable.ic_get_app_24px);
                        break;
                    case PlainAlbumData.DOWNLOAD_ING:
                        itemvh.downloading.setVisibility(View.VISIBLE);
                        itemvh.download.setVisibility(View.INVISIBLE);
                        // The animator is kept on the holder so the next bind can cancel it.
                        itemvh.downloadingAnimator = downloadingAnim(itemvh.downloading);
                        break;
                    case PlainAlbumData.DOWNLOAD_DONE:
                        itemvh.downloading.setVisibility(View.INVISIBLE);
                        itemvh.download.setVisibility(View.VISIBLE);
                        itemvh.download.setImageResource(R.drawable.ic_done_24px);
                        break;
                }

                // A tap starts downloadMP3 only when read/write permission is held; otherwise it
                // does nothing here.
                itemvh.download.setOnClickListener(v -> {
                    if (AppPermissionUtils.isHasReadWritePermission()) {
                        DownloadUtils.downloadMP3(mContext, music);
                    }
                });
            } else {
                itemvh.optionContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, PlainAlbumData> listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).isHeader())
            return TYPE_HEADER;
        return TYPE_MP3;
    }

    /**
     * Does not call notify; the caller must refresh the list after swapping data.
     */
    public void setData(List<PlainAlbumData> data) {
        if (null == data) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = data;
        }
    }

    /**
     * Because the list is held by reference, this also empties any list that was passed to
     * setData.
     */
    public void clear() {
        if (null != mData) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public List<PlainAlbumData> getData() {
        return mData;
    }

    /**
     * Spins the view a full turn every 1000 ms at constant speed and repeats until the returned
     * animator is cancelled.
     */
    private ObjectAnimator downloadingAnim(ImageView ivBg) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivBg, "rotation", 0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
        return animator;
    }

    /**
     * Views of a track row, plus the spin animator that belongs to the holder across binds.
     */
    static class MP3VH extends RecyclerView.ViewHolder {
        View playingIndicator;
        TextView position;
        TextView title;
        TextView subtitle;
        ImageView download;
        ImageView downloading;
        ImageView cover;
        View cardCover;
        View optionContainer;
        ObjectAnimator downloadingAnimator;

        MP3VH(@NonNull View itemView) {
            super(itemView);
            playingIndicator = itemView.findViewById(R.id.playingIndicator);
            position = itemView.findViewById(R.id.position);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            download = itemView.findViewById(R.id.download);
            downloading = itemView.findViewById(R.id.downloading);
            cover = itemView.findViewById(R.id.iv_cover);
            cardCover = itemView.findViewById(R.id.card_cover);
            optionContainer = itemView.findViewById(R.id.optionContainer);
        }
    }

    /**
     * Views of a playlist header row; the tap handler is set on itemView during bind.
     */
    static class MP3HeaderVH extends RecyclerView.ViewHolder {
        TextView title;
        View more;

        MP3HeaderVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
        }
    }
}
