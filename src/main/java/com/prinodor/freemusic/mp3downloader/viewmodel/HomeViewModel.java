/*
 * Backs the home screen: four one-shot requests fill separate LiveData sections for another
 * playlist set, topic music, an MP3 preview and an artist preview. requestHotPlaylist pages
 * through hot playlists twenty at a time into mOnlinePlaylistEntities. Only the hot-playlist path
 * keeps paging state, with mCurrentPage, mHasMore and mCanRequest working together with
 * canLoadMore. None of these subscriptions switch to the main thread, so results are delivered
 * with postValue, which may be called from any thread.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.YYHotPlaylists;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends BaseViewModel {
    private MediatorLiveData<List<OnlinePlaylistEntity>> mOnlinePlaylistEntities = new MediatorLiveData<>();
    private MediatorLiveData<OtherPlaylist.OtherPlaylistData> mOtherPlaylistData = new MediatorLiveData<>();
    private MediatorLiveData<Album> mMP3 = new MediatorLiveData<>();
    private MediatorLiveData<Album> mTopicMusic = new MediatorLiveData<>();
    private MediatorLiveData<Singer> mSinger = new MediatorLiveData<>();

    /**
     * False while a hot-playlist request is in flight; only requestHotPlaylist and its callbacks
     * change it.
     */
    private boolean mCanRequest = true;
    private int mCurrentPage = 0;
    private int mHasMore = 0;

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Uses a plain DisposableSingleObserver, so failures are only printed and no loading or error
     * state changes.
     */
    public void requestOtherPlaylist() {
        mDataRepository.getOtherPlaylist()
                .subscribe(new DisposableSingleObserver<OtherPlaylist.OtherPlaylistData>() {
                    @Override
                    public void onSuccess(OtherPlaylist.OtherPlaylistData otherPlaylistData) {
                        mOtherPlaylistData.postValue(otherPlaylistData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * This and the two preview requests below post only on success; failures go to
     * MyDisposableSingleObserver's own onError.
     */
    public void requestTopicMusic() {
        mDataRepository.topicMusic()
                .subscribe(new MyDisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mTopicMusic.postValue(album);
                    }
                });
    }

    public void requestMP3() {
        // Fetches only page 0 with three items, a short preview rather than the paged list.
        mDataRepository.homepageMP3(0, 3)
                .subscribe(new MyDisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mMP3.postValue(album);
                    }
                });
    }

    public void requestSinger() {
        // Page 0 with six artists, for the home preview.
        mDataRepository.artists( 0, 6)
                .subscribe(new MyDisposableSingleObserver<Singer>() {
                    @Override
                    public void onSuccess(Singer singer) {
                        mSinger.postValue(singer);
                    }
                });
    }

    public void requestHotPlaylist() {
        // Full loading state only for the first page of hot playlists; later pages post false.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;

        mDataRepository.getHotPlaylists( mCurrentPage, 20)
                .map(this::transformData)
                .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {
                    @Override
                    public void onSuccess(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Page 0 replaces the list; later pages are appended in place and posted
                        // again. The page index moves on only after success, so a failed page is
                        // retried, and before the list is posted, so a request made on seeing it
                        // asks for the next page.
                        if (mCurrentPage++ == 0) mOnlinePlaylistEntities.postValue(onlinePlaylistEntities);
                        else {
                            List<OnlinePlaylistEntity> value = mOnlinePlaylistEntities.getValue();
                            if (value != null) value.addAll(onlinePlaylistEntities);
                            mOnlinePlaylistEntities.postValue(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Only a failure on page 0 sets mIsError; since the page index is
                        // unchanged, the next call retries the same page.
                        if (mCurrentPage == 0) mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }

    /**
     * Stores hasMore before building the list so canLoadMore reflects this response; a null
     * song_lists yields an empty list, so page 0 then posts an empty section rather than null.
     */
    private List<OnlinePlaylistEntity> transformData(YYHotPlaylists playlists) {
        mHasMore = playlists.getHasMore();
        List<OnlinePlaylistEntity> data = new ArrayList<>();
        List<YYPlaylistDetail.InfosBean> song_lists = playlists.getSong_lists();
        if (song_lists != null) {
            for (YYPlaylistDetail.InfosBean infosBean : song_lists) {
                data.add(OnlinePlaylistEntity.fromInfosBean(infosBean));
            }
        }
        return data;
    }

    /**
     * For example, after a finished request whose page reported hasMore 1, this returns true and
     * the next requestHotPlaylist asks for the following page index.
     */
    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<Album> getMP3() {
        return mMP3;
    }

    public MediatorLiveData<Singer> getSinger() {
        return mSinger;
    }

    public MediatorLiveData<Album> getTopicMusic() {
        return mTopicMusic;
    }

    public MediatorLiveData<List<OnlinePlaylistEntity>> getOnlinePlaylistEntities() {
        return mOnlinePlaylistEntities;
    }

    public MediatorLiveData<OtherPlaylist.OtherPlaylistData> getOtherPlaylistData() {
        return mOtherPlaylistData;
    }
}
