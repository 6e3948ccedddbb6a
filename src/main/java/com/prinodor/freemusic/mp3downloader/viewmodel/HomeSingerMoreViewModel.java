/*
 * Pages through the artist list twenty at a time and keeps the accumulated artists in mData.
 * requestData fetches the current page, transformData stores has_more and unwraps the artists, and
 * onSuccess replaces the list for page 0 or appends to it afterwards. canLoadMore lets the caller
 * ask for the next page only when no request is pending and more exist.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class HomeSingerMoreViewModel extends BaseViewModel {
    private MediatorLiveData<List<Singer.Artist>> mData = new MediatorLiveData<>();
    private int mCurrentPage = 0;
    private Boolean mHasMore = false;
    private boolean mCanRequest = true;

    public HomeSingerMoreViewModel(@NonNull Application application) {
        super(application);
    }

    public void requestData() {
        // The full loading state is shown only for the first page; later pages post false.
        mIsLoading.postValue(mCurrentPage == 0);
        mIsError.postValue(false);
        mCanRequest = false;
        mDataRepository.artists(mCurrentPage, 20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<Singer.Artist>>() {
                    @Override
                    public void onSuccess(List<Singer.Artist> artists) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Appending changes the list held by mData in place; mCurrentPage moves on
                        // only after success, so a failed page is retried.
                        if (mCurrentPage == 0) mData.postValue(artists);
                        else {
                            List<Singer.Artist> value = mData.getValue();
                            if (value != null) value.addAll(artists);
                            mData.postValue(value);
                        }
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Only a failure on page 0 is reported as an error; later failures just
                        // re-enable requests.
                        if (mCurrentPage == 0) mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }

    private List<Singer.Artist> transformData(Singer singer) {
        // Stored here, inside map, so canLoadMore reflects the latest response before onSuccess
        // runs.
        mHasMore = singer.has_more;
        return singer.artists;
    }

    public boolean canLoadMore() {
        return mCanRequest && mHasMore;
    }

    public MediatorLiveData<List<Singer.Artist>> getData() {
        return mData;
    }
}
