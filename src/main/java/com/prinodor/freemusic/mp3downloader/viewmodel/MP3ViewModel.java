/*
 * Loads every backend audio playlist when it is created and flattens them into a single row list
 * for the screen. listData gives each album a header row holding an OnlinePlaylistEntity, followed
 * by its songs. Each song carries the album id, a position starting from 1, a playing flag taken
 * from the player and download status. setPlaying updates the flags on the current list, and
 * onItemClickListener queues the clicked song's album.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class MP3ViewModel extends BaseViewModel {

    private MediatorLiveData<List<PlainAlbumData>> mData = new MediatorLiveData<>();

    public MP3ViewModel(Application application) {
        super(application);

        // The fetch starts as soon as the ViewModel is built. Calling requestData again reloads
        // everything and replaces the list instead of appending to it.
        requestData();
    }

    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase db = DownloadDatabase.getInstance(mContext);
        return db != null ? db.downloadedDao().getAll_rx() : null;
    }

    public void requestData() {

        mIsLoading.postValue(true);
        mIsError.postValue(false);

        mDataRepository.audioPlaylist()
                .map(this::listData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<PlainAlbumData>>() {
                               @Override
                               public void onSuccess(List<PlainAlbumData> albumDataList) {
                                   mIsLoading.postValue(false);
                                   mIsError.postValue(false);

                                   mData.postValue(albumDataList);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   e.printStackTrace();

                                   mIsLoading.postValue(false);
                                   // There is no paging here, so any failure raises the error
                                   // state and the previous list stays as it was.
                                   mIsError.postValue(true);
                               }
                           }
                );
    }

    /**
     * Example: two albums with 2 and 3 songs become 7 rows, H, 1, 2, H, 1, 2, 3, where the numbers
     * are positions that restart in each album.
     */
    private List<PlainAlbumData> listData(List<Album.AlbumData> albumList) {

        List<PlainAlbumData> list = new ArrayList<>();

        for (Album.AlbumData result : albumList) {
            PlainAlbumData headerData = new PlainAlbumData();

            Album.Infos infos = result.getInfos();

            headerData.setHeader(true);
            // The header entity is a REMOTE_BACKEND playlist built from the album's id, name and
            // song count, with two empty string fields.
            headerData.setPlaylist(new OnlinePlaylistEntity(infos.getId(),infos.getName(),"","",Constants.Playlist.REMOTE_BACKEND,infos.getSongNum()));
            list.add(headerData);

            for (int i = 0; i < result.getSongs().size(); i++) {
                PlainAlbumData data = new PlainAlbumData();
                data.setHeader(false);
                LocalMusicVO mp3 = LocalMusicVO.parseLocalMusic(result.getSongs().get(i));
                // Setting the album id here is what lets onItemClickListener collect only this
                // album's songs into the queue.
                mp3.setPlaylistId(infos.getId());

                try {
                    //Set whether the current item is playing
                    mp3.setPlaying(mp3.getVideoId().equals(PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                data.setMusic(mp3);

                data.setPosition(i + 1);

                list.add(data);
            }
        }

        DownloadDatabase db = DownloadDatabase.getInstance(mContext);
        return db != null ? new ArrayList<>(DownloadUtils.checkDownloadStatus(db.downloadedDao().getAll(), list)) : list;
    }

    /**
     * Same fallback as the no-argument setPlaying in MP3MoreViewModel: a failed lookup passes
     * "null", which clears every flag unless a videoId is literally "null".
     */
    public void setPlaying() {
        try {
            setPlaying(PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
            setPlaying("null");
        }
    }

    /**
     * Flags are changed on the existing items, and the same list is posted again. An item with a
     * null videoId is not the playing one.
     */
    public void setPlaying(String songCode) {
        List<PlainAlbumData> list = mData.getValue();
        if (list == null) return;

        try {
            for (PlainAlbumData data : list) {
                if (data.getMusic() != null) {
                    data.getMusic().setPlaying(songCode.equals(data.getMusic().getVideoId()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mData.postValue(list);
    }

    /**
     * Rows without music are skipped, so the new queue holds only the songs of the clicked song's
     * album, in display order. It then replaces the player's queue before playback starts.
     */
    public void onItemClickListener(Activity activity, PlainAlbumData data) {
        List<PlainAlbumData> list = mData.getValue();
        if (list == null) return;

        List<LocalMusicVO> tempList = new ArrayList<>();

        for (PlainAlbumData albumData : list) {
            if (albumData.getMusic() != null && albumData.getMusic().getPlaylistId().equals(data.getMusic().getPlaylistId())) {
                tempList.add(albumData.getMusic());
            }
        }

        PlayerDataLocalMusic.getInstance().replaceAll(tempList);
        PlayerUtils.play(activity, data.getMusic());
    }

    public MediatorLiveData<List<PlainAlbumData>> getData() {
        return mData;
    }
}
