/*
 * Posts the loading state and hands the caller the repository's rank request, with side effects
 * that clear loading and, on failure, set error. The caller subscribes and uses the data; the view
 * model only keeps the flags in step with the request.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.prinodor.freemusic.mp3downloader.models.RankPlaylist;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Backs the ranking screen. The screen subscribes to the request itself and shows the loading
 * and timeout states from isLoading and isError.
 */
public class RankingViewModel extends BaseViewModel {

    public RankingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * isLoading is true until the answer arrives; a failure sets isError after isLoading turns
     * false, so the timeout view replaces the loading view.
     */
    public Single<RankPlaylist.Data> requestData() {
        // Posted when requestData is called, before the caller subscribes.
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        return mDataRepository.getRankPlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(data -> mIsLoading.postValue(false))
                .doOnError(e -> {
                    mIsLoading.postValue(false);
                    mIsError.postValue(true);
                });
    }
}
