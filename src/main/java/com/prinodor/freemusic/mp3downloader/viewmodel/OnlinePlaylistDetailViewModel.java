/*
 * Loads one online playlist's record and its songs from the local database on the io scheduler and
 * publishes each through its own MediatorLiveData. The two queries in refreshData run
 * independently, so the entity and the song list may arrive in either order.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OnlinePlaylistDetailViewModel extends BaseViewModel {
    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusicList = new MediatorLiveData<>();
    private MediatorLiveData<OnlinePlaylistEntity> mOnlinePlaylistEntity = new MediatorLiveData<>();

    public OnlinePlaylistDetailViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * History playlists are read with a cap of PLAYLIST_SONG_MAX_NUM songs, while every other type
     * reads all of its songs. Each result is posted from the background thread with postValue.
     */
    @SuppressLint("CheckResult")
    public void refreshData(String playlistId, int playlistType) {
        // RxJava's fromCallable turns a null DAO result into an error that goes to the observer's
        // onError, so nothing is posted for a missing playlist.
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>(){
                    @Override
                    public void onSuccess(OnlinePlaylistEntity onlinePlaylistEntity) {
                        mOnlinePlaylistEntity.postValue(onlinePlaylistEntity);
                    }
                });

        if (playlistType == Constants.Playlist.HISTORY) {
            Single.fromCallable(() -> mDataRepository.getOnlineMusicDao().getMusics(playlistId, Constants.PLAYLIST_SONG_MAX_NUM))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>(){
                        @Override
                        public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                            mOnlineMusicList.postValue(onlineMusicVOS);
                        }
                    });
        } else {
            Single.fromCallable(() -> mDataRepository.getOnlineMusicDao().getMusics(playlistId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>(){
                        @Override
                        public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                            mOnlineMusicList.postValue(onlineMusicVOS);
                        }
                    });
        }
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public MediatorLiveData<OnlinePlaylistEntity> getOnlinePlaylistEntity() {
        return mOnlinePlaylistEntity;
    }
}
