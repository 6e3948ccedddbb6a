/*
 * Holds what every view model here shares: the repository and the themed context, both taken from
 * the BasicApp singleton at construction, and three Boolean LiveData states that subclasses post
 * to and screens read through the getters. Each state holds no value until a subclass posts one.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;

/**
 * Base of the app's view models: the repository, a context in the app's language and theme, and
 * the loading, error and empty states that screens and bindings observe.
 */
public class BaseViewModel extends AndroidViewModel {
    protected DataRepository mDataRepository;
    protected Context mContext;
    protected MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsError = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsEmpty = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application) {
        super(application);
        // Both are resolved once per view model, so BasicApp must be set up before any view model
        // is created.
        mDataRepository = BasicApp.getInstance().getRepository();
        mContext = BasicApp.getInstance().getThemeContext();
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public MutableLiveData<Boolean> getIsError() {
        return mIsError;
    }

    public MutableLiveData<Boolean> getIsEmpty() {
        return mIsEmpty;
    }
}
