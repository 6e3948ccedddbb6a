/*
 * Shows downloaded songs and videos from a searchable list and starts playback on click. Binding
 * reads mData while the match methods read mData_origin, both held by BaseSearchAdapter. A row
 * click loads every shown entry into the local-music player queue before playing the clicked one,
 * and the menu icon is passed to an outside listener.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends BaseSearchAdapter<DownloadedEntity> {
    private FP.IAction2<View, DownloadedEntity> mOnMenuClickListener;

    public DownloadedAdapter(Context context) {
        super(context, R.layout.item_local_music);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_subtitle = (TextView) holder.getView(R.id.tv_subtitle);
        TextView tv_mv = (TextView) holder.getView(R.id.tv_mv);
        ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
        ImageView iv_menu = (ImageView) holder.getView(R.id.iv_menu);
        tv_title.setText(mData.get(position).getTitle());
        tv_subtitle.setText(mData.get(position).getAuthor());
        // INVISIBLE rather than GONE keeps the video label's space, so rows keep the same layout.
        if (mData.get(position).isVideo()) {
            tv_mv.setVisibility(View.VISIBLE);
        } else {
            tv_mv.setVisibility(View.INVISIBLE);
        }
        Picasso.get().load(mData.get(position).getCoverUrl()).into(iv_cover);

        holder.itemView.setOnClickListener(view -> {
            // The player's queue is replaced with the full shown list, converted entry by entry,
            // before the clicked entry is played.
            List<LocalMusicVO> musicVOList = new ArrayList<>();
            for (ILocalMusic iLocalMusic : mData) {
                musicVOList.add(LocalMusicVO.parseLocalMusic(iLocalMusic));
            }
            PlayerDataLocalMusic.getInstance().replaceAll(musicVOList);
            PlayerUtils.play(mContext, mData.get(position));
        });
        iv_menu.setOnClickListener(view -> {
            if (mOnMenuClickListener != null)
                mOnMenuClickListener.invoke(view, mData.get(position));
        });
    }

    public void setOnMenuClickListener(FP.IAction2<View, DownloadedEntity> onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    @Override
    public String getMatchContent(int position) {
        // Title of the entry at this position in the unfiltered list.
        return mData_origin.get(position).getTitle();
    }

    @Override
    public boolean isMatchContent(int position, String key) {
        DownloadedEntity localMusic = mData_origin.get(position);
        // A null entry never matches; otherwise a match on either the title or the author is
        // enough.
        if (localMusic == null) return false;
        return isMatch(localMusic.getTitle(), key) || isMatch(localMusic.getAuthor(), key);
    }
}
