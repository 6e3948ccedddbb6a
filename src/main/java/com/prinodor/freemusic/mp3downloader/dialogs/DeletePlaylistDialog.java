/*
 * Confirms and deletes one or more playlists: local ones when the type is 1, online ones
 * otherwise. For a single id it loads the playlist on the IO scheduler and shows a message with
 * its name from the main thread. For several ids it shows a count message at once. onConfirm
 * deletes in the background and posts "edit_playlist_delete_complete".
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeletePlaylistDialog extends BaseAlertDialogBuilder {
    /**
     * Copied from the caller's list, so later changes to that list do not affect the deletion.
     */
    private final List<String> mPlaylistIdList = new ArrayList<>();
    /**
     * 1 selects the local playlist DAO. 0 and any other value use the online DAO and differ only
     * in the repository call made before the DAO delete.
     */
    private final int mPlaylistType;

    public DeletePlaylistDialog(Context context, int type, List<String> playlistIdList) {
        super(context);
        this.mPlaylistType = type;
        mPlaylistIdList.addAll(playlistIdList);
        init();
    }

    private void init() {
        setTitle(R.string.delete);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
        // The buttons are set even when the list is empty, but in that case nothing is shown.
        if (mPlaylistIdList.size() == 0) return;
        if (mPlaylistIdList.size() == 1) {
            // The callable can return either entity type, so the result is typed as Object and the
            // type is checked in onSuccess.
            Single.fromCallable(() -> mPlaylistType == 1 ?
                    mRepository.getLocalPlaylistDao().getPlaylist(mPlaylistIdList.get(0)) :
                    mRepository.getOnlinePlaylistDao().getPlaylist(mPlaylistIdList.get(0)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Object>() {

                        @Override
                        public void onSuccess(Object o) {
                            // Any result that is not a LocalPlaylistEntity is cast to
                            // OnlinePlaylistEntity.
                            if (o instanceof LocalPlaylistEntity) {
                                setMessage(String.format(mContext.getString(R.string.msg_delete),
                                        ((LocalPlaylistEntity) o).getName()));
                            } else {
                                setMessage(String.format(mContext.getString(R.string.msg_delete),
                                        ((OnlinePlaylistEntity) o).getName()));
                            }
                            // show must come after setMessage, because the builder creates the
                            // AlertDialog from its current settings on the first show.
                            show();
                        }
                    });
        } else {
            // For three ids, msg_delete_items is formatted with 3.
            setMessage(String.format(mContext.getString(R.string.msg_delete_items),
                    mPlaylistIdList.size()));
            show();
        }
    }

    private void onConfirm() {
        Completable.fromAction(() -> {
            if (mPlaylistType == 1) {
                // For local playlists only the DAO row is deleted.
                for (String playlistId : mPlaylistIdList) {
                    mRepository.getLocalPlaylistDao().delete(playlistId);
                }
            } else {
                for (String playlistId : mPlaylistIdList) {
                    // For each id, the repository call chosen by type runs first, then the online
                    // DAO delete.
                    if (mPlaylistType == 0) {
                        mRepository.deletePlaylist(playlistId);
                    } else {
                        mRepository.removeCollectionPlaylist(playlistId);
                    }
                    mRepository.getOnlinePlaylistDao().delete(playlistId);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        // Posted as soon as the deletion is scheduled, so the background work may still be
        // running.
        EventBus.getDefault().post(new MessageEvent("edit_playlist_delete_complete"));
    }
}
