/*
 * Shows topic songs as rows with a cover, title, channel title and description. Tapping a row
 * converts the song with OnlineMusicVO.parseOnlineMusic and hands it to PlayerUtils.play. Search
 * filtering compares the keyword against the song title through the inherited isMatch.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

public class TopicMusicAdapter extends BaseSearchAdapter<Album.Song> {

    public TopicMusicAdapter(Context context) {
        super(context, R.layout.item_topic_music_v);
    }

    @Override
    public boolean isMatchContent(int position, String keyword) {
        // Matching considers only the song title, not the channel or description.
        return isMatch(mData.get(position).getTitle(), keyword);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_subtitle = (TextView) holder.getView(R.id.tv_subtitle);
        TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);

        Album.Song song = mData.get(position);
        // Picasso loads the cover asynchronously, so the image appears after the row is already
        // shown.
        Picasso.get().load(song.getCoverUrl()).into(iv_cover);
        tv_title.setText(song.getTitle());
        tv_subtitle.setText(song.getChannelTitle());
        tv_desc.setText(song.getDescription());

        // The lambda captures this row's song object, so a tap plays the song that was bound here.
        holder.itemView.setOnClickListener(v -> PlayerUtils.play(mContext, OnlineMusicVO.parseOnlineMusic(song)));
    }

    @Override
    public String getMatchContent(int position) {
        return "";
    }
}
