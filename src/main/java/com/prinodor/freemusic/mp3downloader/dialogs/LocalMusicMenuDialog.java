/*
 * Builds a bottom sheet for one local song or video that shows its title, author and cover. The
 * action rows of the shared dialog_music_menu layout are wired according to which constructor was
 * used. Every action closes the sheet before it opens the next dialog or does its work. Deleting a
 * file goes through a confirm dialog first. It then removes the file, the repository rows and, for
 * downloads, the download record on an io thread. Finally it raises the local music page's delete
 * counter and posts update_local_music with the file path.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicFragment;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地音乐菜单. Opened from the device's music list it can delete the file, from a local playlist
 * (playlistId) it can remove the song from that playlist, and from the player's queue it offers
 * neither.
 */
public class LocalMusicMenuDialog extends BaseBottomSheetDialog {
    /**
     * Set by every constructor before init runs, because init and all row handlers read it.
     */
    private final ILocalMusic mLocalMusic;
    private String mPlaylistId = "";                            // 所在的本地歌单，为空则不在歌单中
    private boolean mIsFromPlayer = false;                      // 从播放器的播放列表打开

    public LocalMusicMenuDialog(Context context, ILocalMusic localMusic) {
        super(context);
        this.mLocalMusic = localMusic;
        init();
    }

    public LocalMusicMenuDialog(Context context, ILocalMusic localMusic, String playlistId) {
        super(context);
        this.mLocalMusic = localMusic;
        // A null playlist id becomes an empty string, so the isEmpty checks in init never see
        // null.
        this.mPlaylistId = playlistId == null ? "" : playlistId;
        init();
    }

    public LocalMusicMenuDialog(Context context, ILocalMusic localMusic, boolean isFromPlayer) {
        super(context);
        this.mLocalMusic = localMusic;
        this.mIsFromPlayer = isFromPlayer;
        init();
    }

    /**
     * Must run after the fields are set, which is why each constructor calls it last. The remove
     * row needs a playlist id, the delete row needs neither a playlist id nor the player flag, and
     * the ringtone row needs a file that is not a video.
     */
    private void init() {
        setContentView(R.layout.dialog_music_menu);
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

        tv_title.setText(mLocalMusic.getTitle());
        tv_subtitle.setText(mLocalMusic.getAuthor());
        LocalMediaUtils.setLocalMusicCover(mContext, iv_cover, mLocalMusic.getCoverUrl());

        // Favorites, downloads and sharing are for online songs only.
        tv_favorite.setVisibility(View.GONE);
        tv_download.setVisibility(View.GONE);
        tv_share.setVisibility(View.GONE);

        // The song is converted to a LocalMusicVO because Add2PlaylistDialog is given that model.
        tv_add2playlist.setOnClickListener(v -> {
            dismiss();
            new Add2PlaylistDialog(mContext, LocalMusicVO.parseLocalMusic(mLocalMusic)).showDialog();
        });

        // A video file cannot be a ringtone.
        if (mLocalMusic.isVideo()) {
            tv_ringtone.setVisibility(View.GONE);
        } else {
            tv_ringtone.setOnClickListener(v -> {
                dismiss();
                new SettingRingtoneDialog(mContext, mLocalMusic).show();
            });
        }

        // Example: opened from the device list with playlist id "", this row is hidden and the
        // delete row below is shown. With a playlist id the reverse holds.
        if (!mPlaylistId.isEmpty()) {
            tv_remove.setOnClickListener(v -> {
                dismiss();
                // Asks first; type 1 removes the song from the local playlist only.
                new DeleteMusicDialog(mContext, 1, mPlaylistId,
                        Collections.singletonList(mLocalMusic.getFilePath()));
            });
        } else {
            tv_remove.setVisibility(View.GONE);
        }

        // The player constructor leaves the playlist id empty but sets mIsFromPlayer, so from the
        // queue both remove and delete are hidden.
        if (mPlaylistId.isEmpty() && !mIsFromPlayer) {
            tv_delete.setOnClickListener(v -> {
                dismiss();
                confirmDeleteFile();
            });
        } else {
            tv_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Only the positive button calls deleteFile. The empty negative handler just lets the builder
     * close the dialog. msg_delete is formatted with the song title.
     */
    private void confirmDeleteFile() {
        new BaseAlertDialogBuilder(mContext)
                .setTitle(R.string.delete)
                .setMessage(String.format(mContext.getString(R.string.msg_delete), mLocalMusic.getTitle()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.confirm, (dialog, which) -> deleteFile())
                .show();
    }

    /**
     * Deletes the file from the device, removes it from every local playlist and, for a
     * download, its download record. The local music pages then drop it.
     */
    private void deleteFile() {
        // The path is read once and used for every removal step and for the event, so all of them
        // refer to the same file.
        String filePath = mLocalMusic.getFilePath();
        LogUtils.d("---- delete local file: " + filePath);
        // A content:// path is deleted by the hosting CommonActivity, which may ask the user.
        LocalMediaUtils.deleteLocalFile(filePath);
        mRepository.deleteLocalMusic(filePath);
        if (mLocalMusic.isDownload()) {
            // Only downloads have a record in DownloadDatabase. The lookup and delete run on an io
            // thread, and a null database is skipped. The observer is not kept, so the menu does
            // not wait for this to finish.
            Completable.fromAction(() -> {
                DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
                if (downloadDatabase != null) {
                    downloadDatabase.downloadedDao().delete(filePath);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        }
        // The local music page reloads when it is shown again; a group page removes the song by
        // its path.
        LocalMusicFragment.sDataDeleteCount++;
        MessageEvent messageEvent = new MessageEvent("update_local_music");
        messageEvent.setExtraString(filePath);
        // Posted from the calling thread right after the removal calls are started, so the
        // download record delete may still be running when listeners get the path.
        EventBus.getDefault().post(messageEvent);
    }
}
