/*
 * Shows one album category as a paged song list. requestData asks the repository for page
 * mCurrentPage, 20 songs at a time. transformData turns the songs into rows with running
 * positions, a playing flag and download status. The first page replaces mData and later pages are
 * appended to it. mCanRequest and mHasMore together decide canLoadMore. setPlaying and
 * onItemClickListener then work on whatever list mData currently holds.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MP3MoreViewModel extends BaseViewModel {

    private MediatorLiveData<List<PlainAlbumData>> mData = new MediatorLiveData<>();
    /**
     * The next page to request, starting at 0. It advances only after a successful response, so a
     * failed page is requested again next time.
     */
    private int mCurrentPage = 0;
    /**
     * Copied from each response in transformData, and the value 1 means the server reports more
     * pages.
     */
    private int mHasMore = 0;
    /**
     * False while a request is in flight, and restored on both success and error. This keeps
     * canLoadMore from firing a duplicate request.
     */
    private boolean mCanRequest = true;

    public MP3MoreViewModel(Application application) {
        super(application);

    }

    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase db = DownloadDatabase.getInstance(mContext);
        // Returns null when no database instance is available, so callers must check before
        // observing.
        return db != null ? db.downloadedDao().getAll_rx() : null;
    }

    public void requestData(String albumCategoryId) {

        // The loading indicator is shown only for the first page. Later pages clear it, which
        // leaves the existing list visible while more loads.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }

        mIsError.postValue(false);

        mCanRequest = false;

        mDataRepository.getAlbumVideos(albumCategoryId, mCurrentPage,20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<PlainAlbumData>>() {
                               @Override
                               public void onSuccess(List<PlainAlbumData> albumDataList) {
                                   mIsLoading.postValue(false);
                                   mIsError.postValue(false);

                                   mCanRequest = true;

                                   if (mCurrentPage == 0) {
                                       mData.postValue(albumDataList);
                                   } else {
                                       // Later pages are added to the very list instance mData
                                       // already holds, and that same instance is posted again.
                                       List<PlainAlbumData> list = mData.getValue();
                                       if (list != null) {
                                           list.addAll(albumDataList);
                                       }
                                       mData.postValue(list);
                                   }

                                   mCurrentPage++;
                               }

                               @Override
                               public void onError(Throwable e) {
                                   mCanRequest = true;
                                   mIsLoading.postValue(false);
                                   // Only a first-page failure raises the error state. A failure
                                   // on a later page keeps the rows already shown.
                                   if (mCurrentPage == 0) {
                                       mIsError.postValue(true);
                                   }

                                   super.onError(e);
                               }
                           }
                );
    }

    /**
     * Runs in map before observeOn, so it reads mData on the thread that delivered the response.
     * Positions continue from the rows already loaded: with 20 rows present, the first new song
     * gets 21.
     */
    private List<PlainAlbumData> transformData(Album album) {
        mHasMore = album.getData().getHasMore();

        List<PlainAlbumData> list = new ArrayList<>();

        List<PlainAlbumData> listValue = mData.getValue();

        int size = listValue != null ? listValue.size() : 0;

        for (int i = 0; i < album.getData().getSongs().size(); i++) {
            PlainAlbumData data = new PlainAlbumData();
            data.setHeader(false);
            LocalMusicVO mp3 = LocalMusicVO.parseLocalMusic(album.getData().getSongs().get(i));

            // If the player has no queue or its index is out of range, the exception is caught and
            // this song's playing flag keeps its default.
            try {
                //Set whether the current item is playing
                mp3.setPlaying(mp3.getVideoId().equals(PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.setMusic(mp3);

            data.setPosition(i + size + 1);

            list.add(data);
        }

        DownloadDatabase db = DownloadDatabase.getInstance(mContext);
        // When a database exists, the rows are marked against every downloaded entry and copied
        // into a new ArrayList. Otherwise they are returned unmarked.
        return db != null ? new ArrayList<>(DownloadUtils.checkDownloadStatus(db.downloadedDao().getAll(), list)) : list;
    }

    /**
     * Uses the player's current song. If that lookup throws, the string "null" is passed on, which
     * matches only a videoId that is literally "null".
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
     * The flags are changed on the existing rows, and the same list is posted again. Here a row
     * with a null videoId throws on equals, which is caught, so the rows after it keep their old
     * flags.
     */
    public void setPlaying(String mp3SongCode) {
        List<PlainAlbumData> list = mData.getValue();
        if (list == null) return;

        try {
            for (PlainAlbumData data : list) {
                if (data.getMusic() != null) {
                    data.getMusic().setPlaying(data.getMusic().getVideoId().equals(mp3SongCode));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mData.postValue(list);
    }

    /**
     * The player queue is replaced by every row sharing the clicked row's playlistId, in list
     * order, and then the clicked song starts playing.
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

    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<PlainAlbumData>> getData() {
        return mData;
    }
}
