/*
 * Loads playlists for an edit screen and saves their new order. fragmentType 0 loads user-created
 * online playlists, 1 loads local playlists and 2 loads collected online playlists. Types 0 and 2
 * both post to mOnlinePlaylist, and any other value loads nothing. Each of the three update
 * methods follows one pattern. It raises mIsLoading, runs the repository's Completable and handles
 * the result on the main thread. On completion or error it clears mIsLoading and shows a success
 * or failure toast.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class EditPlaylistViewModel extends BaseViewModel {

    /**
     * Shared by types 0 and 2, so the most recently finished query decides its content.
     */
    private MediatorLiveData<List<OnlinePlaylistEntity>> mOnlinePlaylist = new MediatorLiveData<>();
    private MediatorLiveData<List<LocalPlaylistEntity>> mLocalPlaylist = new MediatorLiveData<>();

    public EditPlaylistViewModel(Application application) {
        super(application);
    }

    public void getPlaylist(int fragmentType) {
        if (fragmentType == 0) {
            // Only playlists of type Constants.Playlist.USER_CREATED are loaded here.
            Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylists(Constants.Playlist.USER_CREATED))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {

                        @Override
                        public void onSuccess(List<OnlinePlaylistEntity> data) {
                            // onSuccess runs on the io thread, hence postValue rather than
                            // setValue.
                            mOnlinePlaylist.postValue(data);
                        }
                    });
        } else if (fragmentType == 1) {
            Single.fromCallable(() -> mDataRepository.getLocalPlaylistDao().getAll())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalPlaylistEntity>>() {

                        @Override
                        public void onSuccess(List<LocalPlaylistEntity> data) {
                            mLocalPlaylist.postValue(data);
                        }
                    });
        } else if (fragmentType == 2) {
            // Collected playlists come from a separate DAO query but go to the same LiveData as
            // type 0.
            Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getCollections())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {

                        @Override
                        public void onSuccess(List<OnlinePlaylistEntity> data) {
                            mOnlinePlaylist.postValue(data);
                        }
                    });
        }
    }

    /**
     * No subscribeOn is set here, so the repository's Completable decides where the work runs.
     * Both outcomes set mIsLoading back to false, so the loading state does not stay on after an
     * error.
     */
    public void updateLocalPlaylist(List<LocalPlaylistEntity> playlist) {
        mIsLoading.postValue(true);
        mDataRepository
                .updateLocalPlaylistOrder(playlist)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIsLoading.postValue(false);
                        // The toast can be shown directly because observeOn moved this callback to
                        // the main thread.
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }

    /**
     * Same flow as updateLocalPlaylist, using the online-playlist order update.
     */
    public void updateOnlinePlaylist(List<OnlinePlaylistEntity> playlist) {
        mIsLoading.postValue(true);
        mDataRepository
                .updateOnlinePlaylistOrder(playlist)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }

    /**
     * Same flow again, but uses the repository's separate order update for collected playlists.
     */
    public void updateCollectionPlaylist(List<OnlinePlaylistEntity> playlist) {
        mIsLoading.postValue(true);
        mDataRepository
                .updateCollectionPlaylistOrder(playlist)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }

    public MediatorLiveData<List<OnlinePlaylistEntity>> getOnlinePlaylist() {
        return mOnlinePlaylist;
    }

    public MediatorLiveData<List<LocalPlaylistEntity>> getLocalPlaylist() {
        return mLocalPlaylist;
    }
}
