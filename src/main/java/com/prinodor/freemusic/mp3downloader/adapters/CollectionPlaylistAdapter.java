/*
 * Shows stored online playlists as rows with name, song count and cover. A row click opens the
 * playlist as an album screen, and the menu icon opens PlaylistMenuDialog for that entity. The
 * list is supplied from outside through setOnlinePlaylistEntities and read directly at bind time.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.List;

public class CollectionPlaylistAdapter extends RecyclerView.Adapter<CollectionPlaylistAdapter.PlaylistVH> {
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities;
    private Context mContext;
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private final LayoutInflater mInflater;

    public CollectionPlaylistAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public PlaylistVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistVH(mInflater.inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistVH holder, int position) {
        OnlinePlaylistEntity entity = mOnlinePlaylistEntities.get(position);
        holder.tv_title.setText(entity.getName());
        // The song count is formatted into the localized playlist_songNum string.
        String count = String.format(mContext.getString(R.string.playlist_songNum), entity.getSongCount());
        holder.tv_desc.setText(count);
        String coverUrl = entity.getCoverUrl();
        // Both branches hand the image view to Picasso, so a recycled row's earlier cover request
        // is replaced either way.
        if (null != coverUrl && !coverUrl.isEmpty()) {
            Picasso.get().load(coverUrl).into(holder.iv_cover);
        } else {
            Picasso.get().load("null").into(holder.iv_cover);
        }
        holder.itemView.setOnClickListener(view -> {
            // The description is left empty; only id, name and cover are carried to the album
            // screen.
            AlbumSummary albumSummary = new AlbumSummary(entity.getPlaylistId(), entity.getName(), "", entity.getCoverUrl());
            // Playlists of type REMOTE_BACKEND open with FLAG_ALBUM, and every other type opens
            // with FLAG_SEARCH_ALBUM.
            if (entity.getType() == Constants.Playlist.REMOTE_BACKEND) {
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            } else {
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_SEARCH_ALBUM, albumSummary);
            }
        });
        holder.iv_menu.setOnClickListener(view -> new PlaylistMenuDialog(mContext, entity, 4).show());
    }

    class PlaylistVH extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView iv_cover, iv_menu;

        PlaylistVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_menu = itemView.findViewById(R.id.iv_menu);
        }
    }


    @Override
    public int getItemCount() {
        return mOnlinePlaylistEntities == null ? 0 : mOnlinePlaylistEntities.size();
    }

    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        // Stores the list without notifying; the caller refreshes the view after setting it.
        mOnlinePlaylistEntities = onlinePlaylistEntities;
    }


}
