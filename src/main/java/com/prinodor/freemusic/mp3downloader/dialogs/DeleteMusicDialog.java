/*
 * Confirms and deletes one or more tracks from a local playlist, an online playlist or the
 * downloaded list, chosen by mType. The constructor copies the ids, sets up the buttons and shows
 * the dialog at once if the list is not empty. onConfirm runs the deletes on the IO scheduler and
 * posts "edit_music_delete_complete" on EventBus.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteMusicDialog extends BaseAlertDialogBuilder {
    /**
     * Copied from the caller's list, so later changes to that list do not change which items are
     * deleted.
     */
    private final List<String> mMusicIdList = new ArrayList<>(); // 音乐条目
    private final String mPlaylistId;
    /**
     * 1 means a local playlist, 0 an online playlist, and any other value downloaded tracks.
     */
    private final int mType;                                     // 本地、网络或已下载

    public DeleteMusicDialog(Context context, int type, String playlistId, List<String> musicIdList) {
        super(context);
        this.mType = type;
        this.mPlaylistId = playlistId;
        mMusicIdList.addAll(musicIdList);
        init();
    }

    private void init() {
        setTitle(R.string.delete);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
        // With an empty list the dialog is set up but never shown.
        if (mMusicIdList.size() > 0) {
            setMessage(String.format(mContext.getString(R.string.msg_delete_items),
                    mMusicIdList.size()));
            show();
        }
    }

    private void onConfirm() {
        Completable.fromAction(() -> {
            if (mType == 1) {
                // A single id uses the single-item repository call; two or more ids use the list
                // call.
                if (mMusicIdList.size() == 1) {
                    mRepository.deleteLocalMusic(mPlaylistId, mMusicIdList.get(0));
                } else {
                    mRepository.deleteLocalMusicList(mPlaylistId, mMusicIdList);
                }
            } else if (mType == 0) {
                if (mMusicIdList.size() == 1) {
                    mRepository.deleteOnlineMusic(mPlaylistId, mMusicIdList.get(0));
                } else {
                    mRepository.deleteOnlineMusicList(mPlaylistId, mMusicIdList);
                }
            } else {
                // The downloaded case schedules its own Completable on the IO scheduler. For each
                // id it deletes the download record, then the local file, then the local-music
                // row.
                Completable.fromAction(() -> {
                    for (String musicId : mMusicIdList) {
                        DownloadDatabase.getInstance(mContext).downloadedDao().delete(musicId);
                        LocalMediaUtils.deleteLocalFile(musicId);
                        mRepository.deleteLocalMusic(musicId);
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        // Posted as soon as the work is scheduled, so the background deletes may still be running.
        EventBus.getDefault().post(new MessageEvent("edit_music_delete_complete"));
    }
}
