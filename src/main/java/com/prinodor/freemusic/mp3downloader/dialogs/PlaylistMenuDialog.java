/*
 * Builds a bottom sheet for one online or local playlist showing its name, song count and cover,
 * with edit-music and delete rows chosen by mType. The constructor used decides which entity field
 * is set. When that entity is null, the layout is set but nothing is filled in and show does not
 * open. Edit opens CommonActivity with the playlist id, and delete hands the id to
 * DeletePlaylistDialog with a type derived from mType.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import java.util.Collections;

/**
 * 歌单菜单. type: 0 online playlist in the list, 1 online playlist page, 2 local playlist in the
 * list, 3 local playlist page, 4 collected playlist, 5 favorites. Favorites cannot be deleted and
 * the songs of a collected playlist cannot be edited.
 */
public class PlaylistMenuDialog extends BaseBottomSheetDialog {
    /**
     * Each constructor sets just one of these two fields, and the other stays null.
     */
    private OnlinePlaylistEntity mOnlinePlaylistEntity;
    private LocalPlaylistEntity mLocalPlaylistEntity;
    private final int mType;

    public PlaylistMenuDialog(Context context, OnlinePlaylistEntity entity, int type) {
        super(context);
        this.mOnlinePlaylistEntity = entity;
        this.mType = type;
        init();
    }

    public PlaylistMenuDialog(Context context, LocalPlaylistEntity entity, int type) {
        super(context);
        this.mLocalPlaylistEntity = entity;
        this.mType = type;
        init();
    }

    /**
     * Decided by mType alone. The entity fields only decide what is displayed.
     */
    private boolean isLocal() {
        return mType == 2 || mType == 3;
    }

    private void init() {
        setContentView(R.layout.dialog_playlist_menu);
        // A detail page passes null until its playlist has loaded; show() then does nothing.
        if (mOnlinePlaylistEntity == null && mLocalPlaylistEntity == null) return;

        ImageView iv_cover = findViewById(R.id.iv_cover);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_subtitle = findViewById(R.id.tv_subtitle);
        View tv_editMusic = findViewById(R.id.tv_edit_music);
        View tv_delete = findViewById(R.id.tv_delete);

        String playlistId;
        String coverUrl;
        int songCount;
        // The local entity is used when it is set. The three values are collected here so the
        // shared rows below need no further branching.
        if (mLocalPlaylistEntity != null) {
            playlistId = mLocalPlaylistEntity.getPlaylistId();
            tv_title.setText(mLocalPlaylistEntity.getName());
            coverUrl = mLocalPlaylistEntity.getCoverUrl();
            songCount = mLocalPlaylistEntity.getSongCount();
        } else {
            playlistId = mOnlinePlaylistEntity.getPlaylistId();
            tv_title.setText(mOnlinePlaylistEntity.getName());
            coverUrl = mOnlinePlaylistEntity.getCoverUrl();
            songCount = mOnlinePlaylistEntity.getSongCount();
        }
        // playlist_songNum is a format string filled with the count. For example, 12 songs passes
        // 12.
        tv_subtitle.setText(String.format(mContext.getString(R.string.playlist_songNum), songCount));
        LocalMediaUtils.setLocalMusicCover(mContext, iv_cover, coverUrl);

        if (mType == 4) {
            tv_editMusic.setVisibility(View.GONE);
        } else {
            tv_editMusic.setOnClickListener(v -> {
                dismiss();
                // Edit-music types: 1 local songs, 0 online songs.
                openEditMusic(isLocal() ? 1 : 0, playlistId);
            });
        }

        if (mType == 5) {
            tv_delete.setVisibility(View.GONE);
        } else {
            tv_delete.setOnClickListener(v -> {
                dismiss();
                // DeletePlaylistDialog types: 1 local, 0 user-created online, any other value a
                // collection. It asks before deleting.
                int deleteType = isLocal() ? 1 : (mType == 4 ? 4 : 0);
                new DeletePlaylistDialog(mContext, deleteType, Collections.singletonList(playlistId));
            });
        }
    }

    @Override
    public void show() {
        // Uses the same null test as init, so a menu built before its playlist loaded never opens,
        // even if show is called later.
        if (mOnlinePlaylistEntity == null && mLocalPlaylistEntity == null) {
            LogUtils.d("---- playlist menu: playlist not loaded yet");
            return;
        }
        super.show();
    }

    /**
     * Opens the edit-music page (CommonActivity type 20) for the songs of this playlist.
     */
    private void openEditMusic(int musicType, String playlistId) {
        Intent intent = new Intent(mContext, CommonActivity.class);
        intent.putExtra(CommonActivity.KEY_ACTIVITY_TYPE, CommonActivity.FLAG_EDIT_MUSIC);
        intent.putExtra(CommonActivity.KEY_EDIT_PLAYLIST_TYPE, musicType);
        intent.putExtra("playlistId", playlistId);
        // An application or service context has no task to start into, so the new-task flag is
        // added for any context that is not an Activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
