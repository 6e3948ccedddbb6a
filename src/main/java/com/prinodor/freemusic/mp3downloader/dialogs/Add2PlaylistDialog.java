/*
 * Lets the user pick one playlist to add a single track to, using the local or the online branch
 * depending on which constructor was called. showDialog loads the playlist names on the IO
 * scheduler, fills the single-choice list on the main thread and only then shows the dialog, so
 * the builder is configured before show creates the AlertDialog. The loaders also keep the
 * playlist entities and their count. onConfirm indexes those entities with the checked position
 * and copies that playlist's id into the track before inserting it through the repository.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加到播放列表Dialog
 */
public class Add2PlaylistDialog extends BaseAlertDialogBuilder {
    /**
     * Hides the base class field of the same name. It is assigned in showDialog before the loaders
     * run, and the loaders read this field.
     */
    private DataRepository mRepository;
    private boolean mIsLocalMusic;                              // 添加到本地还是网络歌单
    private List<LocalPlaylistEntity> mLocalPlaylistEntities;   // 本地歌单集
    private List<OnlinePlaylistEntity> mOnlinePlaylists;        // 网络歌单集
    private LocalMusicVO mLocalMusicVO;                         // 要添加的本地音乐
    private OnlineMusicVO mOnlineMusicVO;                       // 要添加的网络音乐
    /**
     * Index into both the name array and the kept entity list; both are built from the same list
     * in the same order, so row N maps to entity N. It starts at 0, so confirming without tapping
     * picks the first playlist.
     */
    private int mCheckedItem = 0;                               // 选择的歌单位置
    /**
     * Number of loaded playlists. It stays 0 when the query returns null or an empty list, which
     * turns onConfirm into a no-op.
     */
    private int mItemSize = 0;

    public Add2PlaylistDialog(Context context, LocalMusicVO vo) {
        super(context);
        this.mLocalMusicVO = vo;
        this.mIsLocalMusic = true;
    }

    public Add2PlaylistDialog(Context context, OnlineMusicVO vo) {
        super(context);
        this.mOnlineMusicVO = vo;
        this.mIsLocalMusic = false;
    }

    public void showDialog() {
        mRepository = BasicApp.getInstance().getRepository();
        // The callable runs on an IO thread and, as a side effect, writes mItemSize and the entity
        // list that onConfirm reads later.
        Single.fromCallable(() -> mIsLocalMusic ? getAllLocalPlaylist() : getAllOnlinePlaylist())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<String[]>() {
                    @Override
                    public void onSuccess(String[] strings) {
                        setTitle(R.string.add2playlist);
                        // Tapping an item only records its position; nothing is written until the
                        // positive button is pressed.
                        setSingleChoiceItems(strings, mCheckedItem, (dialog, which) -> {
                            LogUtils.d("---- which " + which);
                            mCheckedItem = which;
                        });
                        setNegativeButton(R.string.playlist_create, (dialog, which) -> onCreatePlaylist());
                        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
                        // Calls this builder's show, which creates the AlertDialog from the items
                        // just set.
                        Add2PlaylistDialog.this.show();
                        // A Single emits once, so the observer is disposed right after handling
                        // it.
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();
                    }
                });

    }

    private void onCreatePlaylist() {
        if (mIsLocalMusic) {
            new PlaylistCreateDialog(mContext, mLocalMusicVO).show();
        } else {
            new PlaylistCreateDialog(mContext, mOnlineMusicVO).show();
        }
    }

    private void onConfirm() {
        // Keeps get(mCheckedItem) from running on an empty list, for example when the user has no
        // playlists yet.
        if (mItemSize == 0) return;
        if (mIsLocalMusic) {
            mLocalMusicVO.setPlaylistId(mLocalPlaylistEntities.get(mCheckedItem).getPlaylistId());
            // Only the result is moved to the main thread; which thread runs the insert depends on
            // the Single the repository returns.
            mRepository.insertLocalMusic(mLocalMusicVO)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getObserver());
        } else {
            mOnlineMusicVO.setPlaylistId(mOnlinePlaylists.get(mCheckedItem).getPlaylistId());
            mRepository.insertOnlineMusic(mOnlineMusicVO)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getObserver());
        }
    }

    /**
     * Builds a new observer for each confirm; onSuccess passes the returned Long on to resultMsg.
     */
    private DisposableSingleObserver<Long> getObserver() {
        return new MyDisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                resultMsg(aLong);
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dispose();
            }
        };
    }

    /**
     * Loads only playlists of type Constants.Playlist.USER_CREATED. If the DAO returns null, it
     * returns an empty array and mItemSize keeps its old value.
     */
    private String[] getAllOnlinePlaylist() {
        List<String> mPlaylistNames = new ArrayList<>();
        mOnlinePlaylists = mRepository.getOnlinePlaylistDao().getPlaylists(Constants.Playlist.USER_CREATED);
        if (mOnlinePlaylists != null) {
            mItemSize = mOnlinePlaylists.size();
            for (OnlinePlaylistEntity entity : mOnlinePlaylists) {
                mPlaylistNames.add(entity.getName());
            }
        }
        // toArray with a zero-length array returns a String[] sized to the list.
        return mPlaylistNames.toArray(new String[0]);
    }

    /**
     * Loads every local playlist; the names keep the DAO's order so they line up with
     * mLocalPlaylistEntities.
     */
    private String[] getAllLocalPlaylist() {
        List<String> mPlaylistNames = new ArrayList<>();
        mLocalPlaylistEntities = mRepository.getLocalPlaylistDao().getAll();
        if (mLocalPlaylistEntities != null) {
            mItemSize = mLocalPlaylistEntities.size();
            for (LocalPlaylistEntity entity : mLocalPlaylistEntities) {
                mPlaylistNames.add(entity.getName());
            }
        }
        return mPlaylistNames.toArray(new String[0]);
    }

    private void resultMsg(Long aLong) {
    }
}
