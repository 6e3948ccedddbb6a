/*
 * Pages through the songs of one album, identified by the playlistId passed to requestData, twenty
 * per request, and gathers them in mData. transformData records hasMore and unwraps the song list,
 * and onSuccess replaces the list on page 0 and appends afterwards. canLoadMore allows the next
 * call only when no request is pending and the last response set hasMore to 1.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class HomeTopicMusicMoreViewModel extends BaseViewModel {
    private MediatorLiveData<List<Album.Song>> mData = new MediatorLiveData<>();
    private int mCurrentPage = 0;
    /**
     * Copied from each response; only the value 1 enables further loading.
     */
    private int mHasMore = 0;
    private boolean mCanRequest = true;

    public HomeTopicMusicMoreViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The page index is kept across calls, so a different playlistId continues at the current page
     * rather than starting again at page 0.
     */
    public void requestData(String playlistId) {
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;
        mDataRepository.getAlbumVideos(playlistId, mCurrentPage, 20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<Album.Song>>() {
                    @Override
                    public void onSuccess(List<Album.Song> songList) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Page 0 replaces the list; later pages append into the held list and post
                        // it again, and mCurrentPage advances only after success so a failed page
                        // is retried.
                        if (mCurrentPage == 0) {
                            mData.postValue(songList);
                        } else {
                            List<Album.Song> value = mData.getValue();
                            if (value != null) {
                                value.addAll(songList);
                            }
                            mData.postValue(value);
                        }
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Errors after the first page do not raise mIsError.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    private List<Album.Song> transformData(Album album) {
        mHasMore = album.getData().getHasMore();
        return album.getData().getSongs();
    }

    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<Album.Song>> getData() {
        return mData;
    }
}
