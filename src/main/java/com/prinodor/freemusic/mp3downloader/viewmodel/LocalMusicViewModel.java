/*
 * Builds the local library in one background pass. scan reads every media entry from
 * LocalMediaUtils, turns each into a LocalMusicVO with a cover URL, then groups that same list by
 * singer, album and folder into one LocalMusicPack. getMusic runs scan on the io scheduler and
 * posts the pack, so observers of getLiveData always receive the list and its groupings together.
 * Each later scan posts a new pack that replaces the last one.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.models.LocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the local music screen: scans the device's songs and videos and groups them by singer,
 * album and folder. The first scan starts on creation; getMusic scans again.
 */
public class LocalMusicViewModel extends BaseViewModel {
    /**
     * Holds no value until the first scan succeeds; only onSuccess posts here, so after a failed
     * scan observers keep the last pack.
     */
    private final MutableLiveData<LocalMusicPack> mLiveData = new MutableLiveData<>();

    public LocalMusicViewModel(@NonNull Application application) {
        super(application);
        // Starting here means the first pack arrives without the screen having to ask for it.
        getMusic();
    }

    /**
     * Scans on the io scheduler and posts one pack with the songs and their three groupings.
     */
    public void getMusic() {
        Single.fromCallable(this::scan)
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<LocalMusicPack>() {
                    @Override
                    public void onSuccess(LocalMusicPack localMusicPack) {
                        mLiveData.postValue(localMusicPack);
                    }
                });
    }

    private LocalMusicPack scan() {
        List<LocalMusicVO> localMusics = new ArrayList<>();
        // mContext is the themed app context from the base class, so the scan holds no reference
        // to a screen.
        for (LocalMusic localMusic : LocalMediaUtils.getAllMedia(mContext)) {
            LocalMusicVO localMusicVO = new LocalMusicVO();
            localMusicVO.setTitle(localMusic.name);
            localMusicVO.setAuthor(localMusic.singer);
            localMusicVO.setAlbumId(localMusic.albumId);
            localMusicVO.setAlbumName(localMusic.albumName);
            localMusicVO.setFilePath(localMusic.path);
            // The cover is derived from the path and album id set above.
            localMusicVO.setCoverUrl(LocalMediaUtils.getLocalMusicCoverUrl(localMusicVO));
            localMusics.add(localMusicVO);
        }
        LocalMusicPack localMusicPack = new LocalMusicPack();
        localMusicPack.localMusics = localMusics;
        // All three groupings are built from the same converted list, so they cover exactly the
        // songs in localMusics.
        localMusicPack.groupSingers = LocalMediaUtils.groupingSinger(localMusics);
        localMusicPack.groupAlbums = LocalMediaUtils.groupingAlbum(localMusics);
        localMusicPack.groupFolders = LocalMediaUtils.groupingFolder(mContext, localMusics);
        return localMusicPack;
    }

    public LiveData<LocalMusicPack> getLiveData() {
        return mLiveData;
    }

    /**
     * One scan result: the songs and the same songs grouped three ways.
     */
    public static class LocalMusicPack {
        public List<LocalMusicVO> localMusics;
        public List<LocalMediaUtils.GroupSinger> groupSingers;
        public List<LocalMediaUtils.GroupAlbum> groupAlbums;
        public List<LocalMediaUtils.GroupFolder> groupFolders;
    }
}
