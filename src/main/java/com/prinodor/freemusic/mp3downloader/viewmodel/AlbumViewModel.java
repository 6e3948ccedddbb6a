/*
 * Loads an album's songs page by page and tracks whether the album is collected. requestData asks
 * the repository for one page, transformData turns it into OnlineMusicVO items and records
 * hasMore, and the observer either replaces or extends mOnlineMusics before moving mCurrentPage
 * on. canLoadMore gates the next call: it is false while a request is running and when the last
 * page reported a hasMore other than 1. isFavorite and toggleFavorite run on the io scheduler,
 * share the two-id lookup of isFavoriteSync, and report through mFavorite.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the songs of one backend album or playlist, 20 per request, and keeps its
 * collected state. A collected album is stored as a REMOTE_BACKEND (type 5) collection.
 */
public class AlbumViewModel extends BaseViewModel {
    /**
     * Later pages change the list already posted here and post that same list again.
     */
    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusics = new MediatorLiveData<>();
    private MutableLiveData<Boolean> mFavorite = new MutableLiveData<>();
    /**
     * Zero-based index of the page to ask for next; onSuccess also uses it to choose between
     * replacing and appending.
     */
    private int mCurrentPage = 0;
    /**
     * Copied from the last response's hasMore; only the value 1 lets canLoadMore return true.
     */
    private int mHasMore = 0;
    /**
     * False while a request is running, so calls triggered by scrolling do not start a second
     * request for the same page.
     */
    private boolean mCanRequest = true;

    public AlbumViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every call asks for the next page of albumId. The first page replaces the list, later pages
     * are appended to it.
     */
    @SuppressLint("CheckResult")
    public void requestData(String albumId) {
        // Only the first page shows the full loading state; later pages load below the list
        // already shown.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;
        // Example: after two successful pages mCurrentPage is 2, so the third call passes page 2
        // and size 20.
        mDataRepository.getAlbumVideos(albumId, mCurrentPage, 20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> list) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        if (mCurrentPage == 0) {
                            mOnlineMusics.postValue(list);
                        } else {
                            // The held list is the object posted earlier, so the new page is added
                            // to it in place and observers get it again with the new items at the
                            // end.
                            List<OnlineMusicVO> value = mOnlineMusics.getValue();
                            if (value != null) {
                                value.addAll(list);
                            }
                            mOnlineMusics.postValue(value);
                        }
                        // Moves on only after success, so a failed page is asked for again.
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Only a failed first page shows the error state.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    private List<OnlineMusicVO> transformData(Album album) {
        // Runs inside map, before observeOn, and is the only place mHasMore changes.
        mHasMore = album.getData().getHasMore();
        List<OnlineMusicVO> list = new ArrayList<>();
        List<Album.Song> songs = album.getData().getSongs();
        // A page without songs becomes an empty list; it still counts as a success and moves the
        // page on.
        if (songs != null) {
            for (Album.Song song : songs) {
                list.add(OnlineMusicVO.parseOnlineMusic(song));
            }
        }
        return list;
    }

    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusics() {
        return mOnlineMusics;
    }

    /**
     * Looks the album up under its plain id and under the id with the login suffix, and posts the
     * result to getFavorite.
     */
    @SuppressLint("CheckResult")
    public void isFavorite(String albumId) {
        // isFavoriteSync queries the DAO directly, so it runs on the io scheduler and the result
        // is posted rather than set.
        Single.fromCallable(() -> isFavoriteSync(albumId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        mFavorite.postValue(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup is shown as not collected.
                        mFavorite.postValue(false);
                        super.onError(e);
                    }
                });
    }

    /**
     * Collects the album when it is not collected yet, and removes it otherwise. The new state
     * comes back through getFavorite.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite(AlbumSummary albumSummary) {
        Completable.fromAction(() -> {
            // The check and the write run in one action on the io thread, so the toggle works from
            // the stored state at the moment it runs.
            boolean isFavorite = isFavoriteSync(albumSummary.getId());
            OnlinePlaylistEntity entity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(albumSummary,
                    Constants.Playlist.REMOTE_BACKEND);
            // The helper keeps the suffixed id, the server gets the plain one.
            OnlinePlaylistEntity suffixedEntity = CollectionPlaylistIdUtils.addSuffix(entity);
            if (isFavorite) {
                // Both stored forms are deleted, so a row saved under either id goes; the second
                // delete is skipped when the suffixed id equals the plain one.
                mDataRepository.getOnlinePlaylistDao().delete(suffixedEntity.getPlaylistId());
                if (!suffixedEntity.getPlaylistId().equals(entity.getPlaylistId())) {
                    mDataRepository.getOnlinePlaylistDao().delete(entity.getPlaylistId());
                }
                mDataRepository.removeCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(false);
            } else {
                // Only the suffixed entity is stored locally, while the plain id goes to
                // addCollectionPlaylist.
                mDataRepository.getOnlinePlaylistDao().insert(suffixedEntity);
                mDataRepository.addCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Example: for album id "abc" and a login id of 7 it looks up "abc" and "abc+7"; a row under
     * either one counts as collected.
     */
    private boolean isFavoriteSync(String albumId) {
        OnlinePlaylistEntity entity = mDataRepository.getOnlinePlaylistDao().getPlaylist(albumId);
        OnlinePlaylistEntity suffixedEntity = mDataRepository.getOnlinePlaylistDao().getPlaylist(
                albumId + "+" + BasicApp.sLoginUserId);
        return entity != null || suffixedEntity != null;
    }

    public MutableLiveData<Boolean> getFavorite() {
        return mFavorite;
    }
}
