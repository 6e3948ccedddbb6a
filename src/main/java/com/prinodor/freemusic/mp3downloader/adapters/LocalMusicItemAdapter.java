/*
 * Lists local music items with search support: each row shows title, author, a video marker and
 * cover, and the title is colored when the item is playing. Row and menu taps go to listeners the
 * caller sets, or else fall back to replacing the local player queue and playing the item, or to
 * opening LocalMusicMenuDialog. Search matching reads mData_origin by title and author, while
 * binding reads mData.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicItemAdapter extends BaseSearchAdapter<LocalMusicVO> {
    /**
     * While null, a row tap uses the default queue-and-play behaviour.
     */
    private FP.IAction2<View, ILocalMusic> mOnItemClickListener;
    private FP.IAction2<View, ILocalMusic> mOnMenuClickListener;

    public LocalMusicItemAdapter(Context context) {
        super(context, R.layout.item_local_music);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_subtitle = (TextView) holder.getView(R.id.tv_subtitle);
        TextView tv_mv = (TextView) holder.getView(R.id.tv_mv);
        ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
        ImageView iv_menu = (ImageView) holder.getView(R.id.iv_menu);

        // Every bind sets one of the two theme colors, so a recycled row never keeps a stale
        // playing highlight.
        if (mData.get(position).isPlaying()) {
            tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext
                    , R.attr.my_primary_color));
        } else {
            tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext
                    , R.attr.my_title_color));
        }
        tv_title.setText(mData.get(position).getTitle());
        tv_subtitle.setText(mData.get(position).getAuthor());

        // INVISIBLE keeps the marker's space, so titles line up whether or not the item is a
        // video.
        if (mData.get(position).isVideo()) {
            tv_mv.setVisibility(View.VISIBLE);
        } else {
            tv_mv.setVisibility(View.INVISIBLE);
        }

        ILocalMusic data = mData.get(position);
        LocalMediaUtils.setLocalMusicCover(mContext, iv_cover, data.getCoverUrl());

        // Both handlers use the position captured at bind time. The default replaces the local
        // player queue with all of mData, converted to LocalMusicVO, before playing the tapped
        // item.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.invoke(v, mData.get(position));
            } else {
                List<LocalMusicVO> list = new ArrayList<>();
                for (ILocalMusic i : mData) {
                    list.add(LocalMusicVO.parseLocalMusic(i));
                }
                PlayerDataLocalMusic.getInstance().replaceAll(list);
                PlayerUtils.play(mContext, mData.get(position));
            }
        });

        iv_menu.setOnClickListener(v1 -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.invoke(v1, mData.get(position));
            } else {
                new LocalMusicMenuDialog(mContext, mData.get(position)).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getMatchContent(int position) {
        // Indexes mData_origin, so position refers to that list rather than the displayed one.
        return mData_origin.get(position).getTitle();
    }

    /**
     * Null entries never match; otherwise a hit in either the title or the author counts.
     */
    @Override
    public boolean isMatchContent(int position, String query) {
        LocalMusicVO musicVO = mData_origin.get(position);
        if (musicVO == null) {
            return false;
        }
        return isMatch(musicVO.getTitle(), query) || isMatch(musicVO.getAuthor(), query);
    }

    public void setOnItemClickListener(FP.IAction2<View, ILocalMusic> value) {
        mOnItemClickListener = value;
    }

    public void setOnMenuClickListener(FP.IAction2<View, ILocalMusic> value) {
        mOnMenuClickListener = value;
    }

}
