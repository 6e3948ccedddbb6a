/*
 * Pages through a remote playlist's streams, fetched by the repository as NewPipe extractor
 * results, and lets the user add or remove the playlist as a collection. requestData fetches the
 * first page and records the playlist id. loadMore then fetches later pages from the stored Page
 * cursor, which each transformData overload refreshes as a side effect of mapping items to
 * OnlineMusicVO. Favorite state is kept in the database as an entity under a suffixed playlist id
 * and is published through mFavorite by toggleFavorite and isFavorite.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchAlbumViewModel extends BaseViewModel {
    /**
     * Paging state, rewritten by transformData for every page received; mNextPage is null whenever
     * there is no next page.
     */
    private boolean mHasNextPage;
    private Page mNextPage;

    private MediatorLiveData<List<OnlineMusicVO>> mIOnlineMusics = new MediatorLiveData<>();
    private MutableLiveData<Boolean> mFavorite = new MutableLiveData<>();
    private String mPlaylistId = "";
    /**
     * Set while a loadMore request is in flight so that canLoadMore refuses a second call; it is
     * cleared on both success and error.
     */
    private boolean mIsLoadingMore = false;

    public SearchAlbumViewModel(@NonNull Application application) {
        super(application);
    }

    @SuppressLint("CheckResult")
    public void requestData(String playlistId) {
        // Stored before the request so that loadMore can ask for later pages of the same playlist.
        mPlaylistId = playlistId;
        mIsLoading.postValue(true);
        mIsError.postValue(false);

        // The map step updates mHasNextPage and mNextPage before the list reaches onSuccess, so
        // canLoadMore already reflects this page by the time observers see it.
        mDataRepository.ytPlaylistInfo(playlistId)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>(){
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                        LogUtils.d("---- firstPage: " + onlineMusicVOS.size());
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        // Replaces the whole list, so a later requestData discards any pages that
                        // loadMore appended.
                        mIOnlineMusics.postValue(onlineMusicVOS);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }


    @SuppressLint("CheckResult")
    public void loadMore() {
        if (!canLoadMore()) {
            return;
        }
        mIsLoadingMore = true;
        // mIsLoading stays false for follow-up pages, so only mIsLoadingMore marks this request.
        mIsLoading.postValue(false);
        mIsError.postValue(false);

        mDataRepository.ytPlaylistMoreItems(mPlaylistId, mNextPage)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>(){
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                        LogUtils.d("---- more: " + onlineMusicVOS.size());
                        // Appends to the existing list instance and posts it again; if the first
                        // page was never delivered, the list is null and these items are dropped.
                        List<OnlineMusicVO> list = mIOnlineMusics.getValue();
                        if (list != null) {
                            list.addAll(onlineMusicVOS);
                            mIOnlineMusics.postValue(list);
                        }
                        mIsLoadingMore = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoadingMore = false;
                    }
                });
    }

    /**
     * True only after requestData has set a non-empty id, no page request is running, and the last
     * page reported a next page; e.g. it turns false once a page returns hasNextPage() as false.
     */
    public boolean canLoadMore() {
        return (mPlaylistId != null && !mPlaylistId.isEmpty() && !mIsLoadingMore
                && mHasNextPage && mNextPage != null);
    }


    /**
     * Overload for the first page, which arrives as a full PlaylistInfo.
     */
    private List<OnlineMusicVO> transformData(PlaylistInfo playlistInfo) {
        List<OnlineMusicVO> list = new ArrayList<>();
        for (StreamInfoItem item : playlistInfo.getRelatedItems()) {
            list.add(OnlineMusicVO.parseOnlineMusic(item));
        }

        mHasNextPage = playlistInfo.hasNextPage();
        if (mHasNextPage) {
            mNextPage = playlistInfo.getNextPage();
        } else {
            mNextPage = null;
        }
        return list;
    }

    /**
     * Overload for later pages, which arrive as an InfoItemsPage.
     */
    private List<OnlineMusicVO> transformData(ListExtractor.InfoItemsPage<StreamInfoItem> infoItemsPage) {
        List<OnlineMusicVO> list = new ArrayList<>();
        for (StreamInfoItem item : infoItemsPage.getItems()) {
            list.add(OnlineMusicVO.parseOnlineMusic(item));
        }

        mHasNextPage = infoItemsPage.hasNextPage();
        if (mHasNextPage) {
            mNextPage = infoItemsPage.getNextPage();
        } else {
            mNextPage = null;
        }
        return list;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getIOnlineMusics() {
        return mIOnlineMusics;
    }


    /**
     * Looks up the collected copy by its suffixed id, and if a row is found the album is removed.
     * If the DAO returns null, fromCallable signals an error and onError adds the album instead;
     * any other lookup error takes the same path and is also passed to the base observer.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite(AlbumSummary albumSummary) {
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(CollectionPlaylistIdUtils
                .addSuffix(OnlinePlaylistEntity.parseOnlinePlaylistEntity(albumSummary, Constants.Playlist.REMOTE_YOUTUBE)).getPlaylistId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>() {
                    @Override
                    public void onSuccess(OnlinePlaylistEntity onlinePlaylistEntity) {
                        setFavorite(albumSummary, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setFavorite(albumSummary, true);
                        super.onError(e);
                    }
                });
    }

    /**
     * Builds the entity from the album, writes or deletes its suffixed row, and updates the
     * repository's collection list using the unsuffixed id; mFavorite is posted only after those
     * calls return.
     */
    @SuppressLint("CheckResult")
    private void setFavorite(AlbumSummary albumSummary, boolean isFavorite) {
        Completable.fromAction(() -> {
            OnlinePlaylistEntity entity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(albumSummary, Constants.Playlist.REMOTE_YOUTUBE);
            OnlinePlaylistEntity suffixedEntity = CollectionPlaylistIdUtils.addSuffix(entity);

            if (isFavorite) {
                mDataRepository.getOnlinePlaylistDao().insert(suffixedEntity);
                mDataRepository.addCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(true);
            } else {
                mDataRepository.getOnlinePlaylistDao().delete(suffixedEntity.getPlaylistId());
                mDataRepository.removeCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Reports a favorite if a row exists under either the plain id or the id followed by "+" and
     * BasicApp.sLoginUserId, e.g. "PL1" or "PL1+u" for playlistId "PL1" and user id "u". A lookup
     * error posts false.
     */
    @SuppressLint("CheckResult")
    public void isFavorite(String playlistId) {
        Single.fromCallable(() -> {
            OnlinePlaylistEntity entity = mDataRepository.getOnlinePlaylistDao().getPlaylist(playlistId);
            OnlinePlaylistEntity suffixedEntity = mDataRepository.getOnlinePlaylistDao().getPlaylist(
                    playlistId+ "+" + BasicApp.sLoginUserId);
            return (entity != null || suffixedEntity != null);
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                mFavorite.postValue(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                mFavorite.postValue(false);
                super.onError(e);
            }
        });
    }

    public MutableLiveData<Boolean> getFavorite() {
        return mFavorite;
    }
}
