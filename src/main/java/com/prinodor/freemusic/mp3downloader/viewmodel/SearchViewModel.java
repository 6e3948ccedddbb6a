/*
 * Backs the search screen by saving search history, serving the history list as an Observable and
 * fetching typed suggestions. It also shows hot-search keywords, which are cached in preferences
 * under one key so that the stored value is posted before the network refresh replaces it.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.models.HotSearchKeyword;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends BaseViewModel {
    private MutableLiveData<ArrayList<String>> mSearchSuggestions = new MutableLiveData<>();
    private MutableLiveData<String> mHotSearch = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);
    }

    /**
     * Null or empty words return early, so blank searches are not inserted into the history.
     */
    public void updateHistorySearch(String searchWord) {
        if (searchWord == null || searchWord.isEmpty()) {
            return;
        }
        mDataRepository.insertSearchHistory(new SearchHistoryEntity(searchWord));
    }

    /**
     * Posts the cached keyword string at once, or an empty string if none is stored, then replaces
     * both it and the cache with the fetched data's toString; a failed fetch leaves the cached
     * value in place.
     */
    public void requestHotSearch() {
        String hotSearch = PrefsUtils.getString("key_hot_search_keyword", "");
        mHotSearch.postValue(hotSearch);
        BasicApp.getInstance().getRepository().getHotSearchKeyword()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<HotSearchKeyword>() {
                    @Override
                    public void onSuccess(HotSearchKeyword hotSearchKeyword) {
                        mHotSearch.postValue(hotSearchKeyword.getData().toString());
                        PrefsUtils.putString("key_hot_search_keyword", hotSearchKeyword.getData().toString());
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                        super.onError(e);
                    }
                });
    }

    /**
     * Posts the suggestions as a new ArrayList; on failure an empty list is posted, so earlier
     * suggestions are cleared.
     */
    public void searchSuggest(String term) {
        mDataRepository.searchSuggest(term)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<String>>() {
                    @Override
                    public void onSuccess(List<String> s) {
                        mSearchSuggestions.postValue(new ArrayList<>(s));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSearchSuggestions.postValue(new ArrayList<String>());
                    }
                });
    }

    public MutableLiveData<ArrayList<String>> getSearchSuggestions() {
        return mSearchSuggestions;
    }

    /**
     * Subscribing runs the history query on the io scheduler; switching to the main thread is left
     * to the caller.
     */
    public Observable<List<String>> getHistorySearchList() {
        return mDataRepository.getSearchHistoryDao().getAll_rx()
                .subscribeOn(Schedulers.io());
    }

    public MutableLiveData<String> getHotSearch() {
        return mHotSearch;
    }
}
