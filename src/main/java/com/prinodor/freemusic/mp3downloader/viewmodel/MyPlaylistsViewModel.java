/*
 * Exposes the user's local, user-created online, collected and favorite playlists as LiveData read
 * from the repository's DAOs, plus the favorite playlist's cover thumbnails and song count, which
 * are worked out off the main thread. changeLiveData must run before the getters are observed,
 * since it creates the LiveData they return. When it is called again, it detaches the given
 * owner's observers from the previous instances. updateLocalPlayListSongNum and saveLocalData act
 * on whatever list the local-playlist LiveData currently holds, so they have nothing to work on
 * until that LiveData has delivered a value.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog2;
import com.prinodor.freemusic.mp3downloader.dialogs.SelectExportPlaylistDialog;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistsViewModel extends BaseViewModel {
    private LiveData<List<LocalPlaylistEntity>> mLocalPlaylist;
    private LiveData<List<OnlinePlaylistEntity>> mOnlinePlaylist;
    private LiveData<List<OnlinePlaylistEntity>> mCollectionPlaylist;

    private LiveData<OnlinePlaylistEntity> mFavoritePlaylist_rx;

    private MutableLiveData<List<String>> mFavoriteThumbnails = new MutableLiveData<>();
    private MutableLiveData<Integer> mFavoriteCount = new MutableLiveData<>();

    private LoadingDialog2 mLoadingDialog;
    private int mCurListNum = 0;
    private int mCountListNum = 0;
    private int mCurSongNum = 0;
    private int mCountSongNum = 0;

    public MyPlaylistsViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Each call swaps in fresh query LiveData, so the caller must fetch the new objects from the
     * getters and observe them again; observers on the old instances are removed only for the
     * given owner.
     */
    public void changeLiveData(LifecycleOwner lifecycleOwner) {
        if (mLocalPlaylist != null) {
            mLocalPlaylist.removeObservers(lifecycleOwner);
        }
        if (mOnlinePlaylist != null) {
            mOnlinePlaylist.removeObservers(lifecycleOwner);
        }
        if (mCollectionPlaylist != null) {
            mCollectionPlaylist.removeObservers(lifecycleOwner);
        }
        if (mFavoritePlaylist_rx != null) {
            mFavoritePlaylist_rx.removeObservers(lifecycleOwner);
        }
        mLocalPlaylist = mDataRepository.getLocalPlaylistDao().getAll_rx();
        mOnlinePlaylist = mDataRepository.getOnlinePlaylistDao().getPlaylists_rx(Constants.Playlist.USER_CREATED);
        mCollectionPlaylist = mDataRepository.getOnlinePlaylistDao().getCollections_rx();
        mFavoritePlaylist_rx =  mDataRepository.getOnlinePlaylistDao().getPlaylist_rx(Constants.Playlist.FAVORITE);
    }


    /**
     * Reads the playlist's songs on the io scheduler and keeps the cover URLs of at most the first
     * three, e.g. a 10-song playlist yields 3 URLs and a 2-song one yields 2. Results are
     * published only when type is FAVORITE, and the count published is the entity's stored song
     * count, not the number of rows read.
     */
    @SuppressLint("CheckResult")
    public void updateThumbnails(OnlinePlaylistEntity entity, int type) {
        // A null entity clears the thumbnails and sets the count to 0 without touching the
        // database.
        if (entity == null) {
            mFavoriteThumbnails.postValue(null);
            mFavoriteCount.postValue(0);
            return;
        }

        Completable.fromAction(() -> {
            List<OnlineMusicVO> onlineMusics = mDataRepository.getOnlineMusicDao().getMusics(
                    entity.getPlaylistId());
            // A null DAO result is treated as an empty playlist, which gives an empty thumbnail
            // list.
            if (onlineMusics == null) {
                onlineMusics = new ArrayList<>();
            }
            List<String> thumbnails = new ArrayList<>();
            int size = Math.min(onlineMusics.size(), 3);
            for (int i = 0; i < size; i++) {
                OnlineMusicVO vo = onlineMusics.get(i);
                thumbnails.add(vo.getCoverUrl());
            }
            if (type == Constants.Playlist.FAVORITE) {
                mFavoriteCount.postValue(entity.getSongCount());
                mFavoriteThumbnails.postValue(thumbnails);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Asks the repository to recount songs for every local playlist in the LiveData's current
     * snapshot; if no value has been delivered yet, no playlist is updated.
     */
    public void updateLocalPlayListSongNum() {
        if (mLocalPlaylist != null && mLocalPlaylist.getValue() != null) {
            for (LocalPlaylistEntity entity : mLocalPlaylist.getValue()) {
                mDataRepository.updatePlaylistCount(entity.getPlaylistId());
            }
        }
    }

    public LiveData<List<LocalPlaylistEntity>> getLocalPlaylist() {
        return mLocalPlaylist;
    }

    public LiveData<List<OnlinePlaylistEntity>> getOnlinePlaylist() {
        return mOnlinePlaylist;
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollectionPlaylist() {
        return mCollectionPlaylist;
    }


    public MutableLiveData<Integer> getFavoriteCount() {
        return mFavoriteCount;
    }

    public MutableLiveData<List<String>> getFavoriteThumbnails() {
        return mFavoriteThumbnails;
    }

    public LiveData<OnlinePlaylistEntity> getFavoritePlaylist() {
        return mFavoritePlaylist_rx;
    }


    /**
     * Opens the export picker with the current local playlists, or shows a toast when that list is
     * null or empty.
     */
    public void saveLocalData(Activity activity) {
        if (mLocalPlaylist != null && mLocalPlaylist.getValue() != null && mLocalPlaylist.getValue().size() > 0) {
            SelectExportPlaylistDialog.getInstance().showDialog(activity, mLocalPlaylist.getValue());
        } else {
            ToastUtils.showShortToast(mContext, "Local playlist is empty");
        }
    }

}
