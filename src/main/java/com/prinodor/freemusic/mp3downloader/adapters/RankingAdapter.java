/*
 * Shows ranking albums, each row with a Picasso-loaded cover, the album name and its first three
 * song titles, and opens the album screen when a row is tapped. The list is set from outside and
 * may be null, which yields no rows.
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
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingVH> {

    private Context mContext;
    private List<Album.AlbumData> mData;

    public RankingAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RankingVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankingVH(LayoutInflater.from(mContext).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(RankingVH holder, int position) {
        // Every album must hold at least three songs; songs.get(2) throws for shorter lists.
        final Album.AlbumData albumData = mData.get(position);

        Album.Infos infos = albumData.getInfos();

        final List<Album.Song> songs = albumData.getSongs();

        Picasso.get().load(infos.getCoverUrl()).into(holder.iv_cover);
        holder.tv_title.setText(infos.getName());
        //显示前三首歌
        holder.tv_subtitle1.setText("1. " + songs.get(0).getTitle());
        holder.tv_subtitle2.setText("2. " + songs.get(1).getTitle());
        holder.tv_subtitle.setText("3. " + songs.get(2).getTitle());
        // Builds the summary from the infos with an empty description and opens it with FLAG_ALBUM
        // through the no-favorite variant.
        holder.itemView.setOnClickListener(v -> {
            AlbumSummary albumSummary = new AlbumSummary(infos.getId(),
                    infos.getName(), "", infos.getCoverUrl());
            NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, means zero rows.
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<Album.AlbumData> data) {
        // Swaps the reference without notifying, so the caller must refresh.
        mData = data;
    }

    /**
     * tv_subtitle holds the third song line, after tv_subtitle1 and tv_subtitle2.
     */
    class RankingVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;

        TextView tv_subtitle1;
        TextView tv_subtitle2;
        TextView tv_subtitle;

        RankingVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle1 = itemView.findViewById(R.id.tv_subtitle1);
            tv_subtitle2 = itemView.findViewById(R.id.tv_subtitle2);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
