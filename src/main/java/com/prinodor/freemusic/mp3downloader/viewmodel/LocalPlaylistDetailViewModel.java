/*
 * Loads one local playlist and its songs by playlistId and exposes each through its own LiveData.
 * refreshData starts two independent io-thread queries, so either value may arrive first and
 * observers must not assume an order between them.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LocalPlaylistDetailViewModel extends BaseViewModel {

    private MediatorLiveData<List<LocalMusicVO>> mLocalMusicList = new MediatorLiveData<>();
    private MediatorLiveData<LocalPlaylistEntity> mLocalPlaylistEntity = new MediatorLiveData<>();

    public LocalPlaylistDetailViewModel(Application application) {
        super(application);
    }

    /**
     * No observeOn is applied, so onSuccess runs on an io thread, and that is why postValue is
     * used rather than setValue. Each call starts fresh subscriptions that post over the earlier
     * values.
     */
    public void refreshData(String playlistId){
        Single.fromCallable(() -> mDataRepository.getLocalPlaylistDao().getPlaylist(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<LocalPlaylistEntity>() {
                    @Override
                    public void onSuccess(LocalPlaylistEntity localPlaylistEntity) {
                        mLocalPlaylistEntity.postValue(localPlaylistEntity);
                    }
                });

        Single.fromCallable(() -> mDataRepository.getLocalMusicDao().getMusics(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                    @Override
                    public void onSuccess(List<LocalMusicVO> list) {
                        mLocalMusicList.postValue(list);
                    }
                });
    }

    public MediatorLiveData<List<LocalMusicVO>> getLocalMusicList() {
        return mLocalMusicList;
    }

    public MediatorLiveData<LocalPlaylistEntity> getLocalPlaylistEntity() {
        return mLocalPlaylistEntity;
    }
}
