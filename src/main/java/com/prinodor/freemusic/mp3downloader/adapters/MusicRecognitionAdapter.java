/*
 * Lists recognized tracks by title and author; tapping a row writes "title author" into
 * SearchActivity's static sDefaultKeyword and then starts SearchActivity, while getMatchContent
 * returns an empty string and isMatchContent returns false for every position and keyword.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.content.Intent;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.SearchActivity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

public class MusicRecognitionAdapter extends BaseSearchAdapter<OnlineMusicVO> {
    public MusicRecognitionAdapter(Context context) {
        super(context, R.layout.item_music_recognition);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        OnlineMusicVO vo = mData.get(position);
        holder.setText(R.id.tv_title, vo.getTitle());
        holder.setText(R.id.tv_subtitle, vo.getAuthor());
        holder.itemView.setOnClickListener(v -> {
            // The keyword is written to the static field before startActivity is called.
            SearchActivity.sDefaultKeyword = vo.getTitle() + " " + vo.getAuthor();
            mContext.startActivity(new Intent(mContext, SearchActivity.class));
        });
    }

    @Override
    public String getMatchContent(int position) {
        return "";
    }

    @Override
    public boolean isMatchContent(int position, String keyword) {
        return false;
    }
}
