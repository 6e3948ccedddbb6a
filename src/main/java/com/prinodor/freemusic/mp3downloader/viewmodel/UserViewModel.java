/*
 * Holds the user screen's state: login, the local favorite and history playlists, history
 * thumbnails and counts. The constructor reads the guest id and, on an io thread, inserts either
 * playlist if it is missing. googleLogin stores the signed-in user in preferences and in
 * BasicApp's static login id, then repeats that playlist check. changeLiveData must run before
 * getAllOnlinePlaylist or getHistoryPlaylist return anything but null, and it replaces both
 * LiveData sources each time it is called.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserViewModel extends BaseViewModel {
    private LiveData<List<OnlinePlaylistEntity>> mAllPlaylists_rx;
    private LiveData<OnlinePlaylistEntity> mHistoryPlaylist_rx;
    private MutableLiveData<List<String>> mHistoryThumbnails = new MutableLiveData<>();
    private MutableLiveData<Integer> mDownloadedCount = new MutableLiveData<>();
    private MutableLiveData<Integer> mHistoryCount = new MutableLiveData<>();
    /**
     * True from the start of googleLogin until its result or error arrives.
     */
    private MutableLiveData<Boolean> mIsRegistering = new MutableLiveData<>();

    public UserViewModel(Application application) {
        super(application);
        getData();
    }


    /**
     * Posts the registering flag, stores the returned user in the map step and yields whether its
     * id was usable. Both observer paths clear the flag, and a false result or any error shows the
     * sign-in failure toast.
     */
    public void googleLogin(String idToken) {
        /*
         * 用于谷歌登录(含注册)
         * 传递idToken, 后台返回这个用户的信息
         * 根据用户信息, 构造本地用户: 更新userId的偏好、更新响应数据的偏好、收藏夹实体
         * 返回是否注册成功
         * */
        mIsRegistering.postValue(true);
        BasicApp.getInstance().getRepository().googleLogin(idToken)
                .map(userVO -> {
                    // A missing or empty id stores nothing and yields false, for which onSuccess
                    // shows the same failure toast as onError.
                    if (userVO.getId() == null || userVO.getId().isEmpty()) {
                        return false;
                    }
                    // The id becomes the in-memory login id and is kept in preferences together
                    // with the favorite playlist id, name and photo URL.
                    BasicApp.sLoginUserId = userVO.getId();
                    PrefsUtils.putString("key_login_user_id", userVO.getId());
                    PrefsUtils.putString("key_login_favorite_playlist_id", userVO.getFavoriteMusic());
                    PrefsUtils.putString("key_login_user_display_name", userVO.getName());
                    PrefsUtils.putString("key_login_user_photo_url", userVO.getIconUrl());

                    // Repeats getData's check-then-insert for each local playlist.
                    if (mDataRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.FAVORITE) == null) {
                        //建立本地收藏夹
                        OnlinePlaylistEntity favoriteMusic = new OnlinePlaylistEntity(Constants.Playlist.FAVORITE);
                        mDataRepository.getOnlinePlaylistDao().insert(favoriteMusic);
                    }
                    if (mDataRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.HISTORY) == null) {
                        //建立本地播放历史收藏夹
                        OnlinePlaylistEntity recentlyPlayMusic = new OnlinePlaylistEntity(Constants.Playlist.HISTORY);
                        mDataRepository.getOnlinePlaylistDao().insert(recentlyPlayMusic);
                    }

                    //登录成功
                    LogUtils.d("---- 用户注册成功");
                    LogUtils.d("---- 用户ID: "+userVO.getId());

                    // These two preference values are reset for the new user before
                    // getBackEndPlaylist runs.
                    PrefsUtils.putLong("key_latest_upload_playlist_time", 0L);
                    PrefsUtils.putBoolean("key_login_user_has_recovered_playlist", false);
                    PlaylistUtils.getBackEndPlaylist();

                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        mIsRegistering.postValue(false);
                        if (!result) {
                            ToastUtils.showShortToast(mContext, mContext.getString(R.string.sign_in_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsRegistering.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.sign_in_failed));
                    }
                });
    }

    public MutableLiveData<Boolean> getIsRegistering() {
        return mIsRegistering;
    }

    /**
     * Loads the guest id into BasicApp, using "-1" when none is stored. Then, on the io scheduler,
     * it inserts the favorite and history playlists if the DAO returns none; errors go to
     * MyDisposableCompletableObserver.
     */
    private void getData() {
        LogUtils.d("---- deviceId: " + BasicApp.getInstance().getAppDeviceId());
        BasicApp.sGuestUserId = PrefsUtils.getString("key_guest_user_id", "-1");
        LogUtils.d("---- 游客ID: "+ BasicApp.sGuestUserId);

        LogUtils.d("---- 用户ID: "+BasicApp.sLoginUserId);

        Completable.fromAction(() -> {
            if (mDataRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.FAVORITE) == null) {
                OnlinePlaylistEntity favoriteMusic = new OnlinePlaylistEntity(Constants.Playlist.FAVORITE);
                mDataRepository.getOnlinePlaylistDao().insert(favoriteMusic);
            }
            if (mDataRepository.getOnlinePlaylistDao().getPlaylist(Constants.Playlist.HISTORY) == null) {
                OnlinePlaylistEntity recentlyPlayMusic = new OnlinePlaylistEntity(Constants.Playlist.HISTORY);
                mDataRepository.getOnlinePlaylistDao().insert(recentlyPlayMusic);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Removes this owner's observers from the previous LiveData pair and fetches a fresh pair from
     * the DAO; the caller has to observe the new objects from the getters, because old observers
     * are not moved over.
     */
    public void changeLiveData(LifecycleOwner owner) {
        if (mAllPlaylists_rx != null) {
            mAllPlaylists_rx.removeObservers(owner);
        }
        if (mHistoryPlaylist_rx != null) {
            mHistoryPlaylist_rx.removeObservers(owner);
        }
        mAllPlaylists_rx = mDataRepository.getOnlinePlaylistDao().getAllPlaylists_rx();
        mHistoryPlaylist_rx = mDataRepository.getOnlinePlaylistDao().getPlaylist_rx(Constants.Playlist.HISTORY);
    }

    /**
     * Null until changeLiveData has run.
     */
    public LiveData<List<OnlinePlaylistEntity>> getAllOnlinePlaylist() {
        return mAllPlaylists_rx;
    }

    public LiveData<OnlinePlaylistEntity> getHistoryPlaylist() {
        return mHistoryPlaylist_rx;
    }

    /**
     * Comes from the downloaded DAO on each call, not from a field.
     */
    public LiveData<List<DownloadedEntity>> getDownloaded() {
        return DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx();
    }

    //posts up to 3 cover thumbnails and the song count of the history playlist
    public void updateThumbnails(OnlinePlaylistEntity entity, int type) {
        // Runs on the io scheduler; e.g. a playlist with 5 songs gives its first 3 cover URLs, one
        // with 2 songs gives 2, and a null music list gives none.
        Completable.fromAction(() -> {
            List<OnlineMusicVO> musics = mDataRepository.getOnlineMusicDao().getMusics(entity.getPlaylistId());
            if (musics == null) {
                musics = new ArrayList<>();
            }
            List<String> thumbnails = new ArrayList<>();
            int max = Math.min(musics.size(), 3);
            for (int i = 0; i < max; ++i) {
                thumbnails.add(musics.get(i).getCoverUrl());
            }
            // Only the history type posts anything; the count comes from the entity's song count,
            // not from the number of loaded musics.
            if (type == Constants.Playlist.HISTORY) {
                mHistoryCount.postValue(entity.getSongCount());
                mHistoryThumbnails.postValue(thumbnails);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    public MutableLiveData<Integer> getDownloadedCount() {
        return mDownloadedCount;
    }

    /**
     * postValue lets this be called from a background thread; observers receive the value on the
     * main thread.
     */
    public void setDownloadedCount(int downloadedCount) {
        mDownloadedCount.postValue(downloadedCount);
    }

    public MutableLiveData<Integer> getHistoryCount() {
        return mHistoryCount;
    }

    public MutableLiveData<List<String>> getHistoryThumbnails() {
        return mHistoryThumbnails;
    }
}
