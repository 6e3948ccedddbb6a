/*
 * Builds a bottom sheet for one online song, fills in its title, author and cover, and enables
 * rows according to mType and the download permission. Each row closes the sheet before acting.
 * Add-to-playlist opens Add2PlaylistDialog, favorite and remove go through the repository,
 * download starts only with read/write permission, and share opens the system chooser. The
 * playlist id is read only by remove, and only type 1 passes it on.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.Collections;

/**
 * 网络音乐菜单. type: 0 a list that is no playlist (search, album, singer), 1 a user-created online
 * playlist, 2 favorites, 3 play history, 4 the player's queue. Only 1, 2 and 3 offer removing the
 * song from playlistId, and favorites do not offer adding to favorites.
 */
public class OnlineMusicMenuDialog extends BaseBottomSheetDialog {
    private final IOnlineMusic mOnlineMusic;
    /**
     * Read only in remove for type 1. Types 2 and 3 identify the entry by the song itself or its
     * video id.
     */
    private final String mPlaylistId;
    private final int mType;

    public OnlineMusicMenuDialog(Context context, IOnlineMusic onlineMusic, String playlistId, int type) {
        super(context);
        this.mOnlineMusic = onlineMusic;
        this.mPlaylistId = playlistId;
        this.mType = type;
        // The content view is set before initView so that its findViewById calls find the layout's
        // rows.
        setContentView(R.layout.dialog_music_menu);
        initView();
    }

    private void initView() {
        ImageView iv_cover = findViewById(R.id.iv_cover);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_subtitle = findViewById(R.id.tv_subtitle);
        View tv_add2playlist = findViewById(R.id.tv_add2playlist);
        View tv_favorite = findViewById(R.id.tv_favorite);
        View tv_download = findViewById(R.id.tv_download);
        View tv_ringtone = findViewById(R.id.tv_ringtone);
        View tv_share = findViewById(R.id.tv_share);
        View tv_remove = findViewById(R.id.tv_remove);
        View tv_delete = findViewById(R.id.tv_delete);

        tv_title.setText(mOnlineMusic.getTitle());
        tv_subtitle.setText(mOnlineMusic.getAuthor());
        LocalMediaUtils.setLocalMusicCover(mContext, iv_cover, mOnlineMusic.getCoverUrl());

        // Ringtones and file deletion are for local files only.
        tv_ringtone.setVisibility(View.GONE);
        tv_delete.setVisibility(View.GONE);

        tv_add2playlist.setOnClickListener(v -> {
            dismiss();
            new Add2PlaylistDialog(mContext, OnlineMusicVO.parseOnlineMusic(mOnlineMusic)).showDialog();
        });

        // Example: type 2 (favorites) hides the favorite row, while type 0 from search and type 4
        // from the player queue both show it.
        if (mType == 2) {
            tv_favorite.setVisibility(View.GONE);
        } else {
            tv_favorite.setOnClickListener(v -> {
                dismiss();
                addFavorite();
            });
        }

        // Same rule as the download icon of the song rows.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            tv_download.setOnClickListener(v -> {
                dismiss();
                // If this check fails, the tap only closes the menu and starts no download.
                if (AppPermissionUtils.isHasReadWritePermission()) {
                    DownloadUtils.downloadWithCount(mContext, OnlineMusicVO.parseOnlineMusic(mOnlineMusic));
                }
            });
        } else {
            tv_download.setVisibility(View.GONE);
        }

        tv_share.setOnClickListener(v -> {
            dismiss();
            share();
        });

        // Example: type 3 (play history) shows remove and deletes the history entry by video id,
        // while types 0 and 4 hide the row.
        if (mType == 1 || mType == 2 || mType == 3) {
            tv_remove.setOnClickListener(v -> {
                dismiss();
                remove();
            });
        } else {
            tv_remove.setVisibility(View.GONE);
        }
    }

    /**
     * The repository shows the result (added, or already a favorite) itself.
     */
    private void addFavorite() {
        // No scheduler is set here, so the repository's Single decides the threads. This observer
        // only disposes itself after either result.
        mRepository.addFavorite(mOnlineMusic)
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();
                    }
                });
    }

    /**
     * Types 2 and 3 act at once without a confirm dialog. Type 1 goes through DeleteMusicDialog
     * with type 0 and a one-item list holding the video id. Other types never get here because
     * their remove row is hidden.
     */
    private void remove() {
        switch (mType) {
            case 1:
                // Asks first; removes the song from this user-created playlist.
                new DeleteMusicDialog(mContext, 0, mPlaylistId,
                        Collections.singletonList(mOnlineMusic.getVideoId()));
                break;
            case 2:
                mRepository.removeFavorite(mOnlineMusic);
                break;
            case 3:
                mRepository.deletePlayHistory(mOnlineMusic.getVideoId());
                break;
        }
    }

    /**
     * The same text the player shares: title, short YouTube link and the app name as a tag.
     */
    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text is built as the title, a space, the short link with the video id appended, a
        // newline, then "#" followed by the app name.
        String source = mOnlineMusic.getTitle()
                + " "
                + "https://youtu.be/" + mOnlineMusic.getVideoId()
                + "\n"
                + "#" + AppVersionUtils.getAppName(mContext);
        sendIntent.putExtra(Intent.EXTRA_TEXT, source);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, mContext.getString(R.string.share));
        // The menu can be opened from the player service, which has no task of its own.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(shareIntent);
    }
}
