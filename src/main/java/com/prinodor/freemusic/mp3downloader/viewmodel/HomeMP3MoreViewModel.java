/*
 * Loads the home MP3 list page by page, twenty songs per request, and exposes it as LiveData of
 * PlainAlbumData rows. requestData asks the repository for the current page. transformData turns
 * each Album into numbered rows, marks the song the player is on and checks download status.
 * onSuccess then replaces or extends mData. canLoadMore gates the next call through mCanRequest
 * and the server's hasMore flag, while setPlaying and onItemClickListener work on the rows already
 * held in mData and hand them to the player singleton.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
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

public class HomeMP3MoreViewModel extends BaseViewModel {
    /**
     * Rows shown in the list; later pages are appended to the same list instance held here, which
     * is then posted again.
     */
    private MediatorLiveData<List<PlainAlbumData>> mData = new MediatorLiveData<>();
    /**
     * Zero-based index of the next page to fetch; it advances only after a successful response, so
     * a failed page is asked for again.
     */
    private int mCurrentPage = 0;
    /**
     * Server flag copied from the last response; canLoadMore treats only the value 1 as meaning
     * more pages exist.
     */
    private int mHasMore = 0;
    /**
     * False while a request is in flight, so canLoadMore returns false and a second scroll cannot
     * start a duplicate request for the same page.
     */
    private boolean mCanRequest = true;

    public HomeMP3MoreViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase instance = DownloadDatabase.getInstance(mContext);
        // Returns null when the database instance is unavailable, so callers must check before
        // observing.
        if (instance == null) {
            return null;
        }
        return instance.downloadedDao().getAll_rx();
    }

    public void requestData(String playlistId) {
        // Only the first page shows the full loading state; later pages post false so the existing
        // list stays visible while more rows load.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;
        mDataRepository.homepageMP3(mCurrentPage, 20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<PlainAlbumData>>() {
                    @Override
                    public void onSuccess(List<PlainAlbumData> listAlbumData) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // postValue delivers on a later main-thread pass, so by the time observers
                        // see the new list mCurrentPage has already been incremented.
                        if (mCurrentPage == 0) {
                            mData.postValue(listAlbumData);
                        } else {
                            // When getValue is null nothing is appended and null is posted again.
                            List<PlainAlbumData> value = mData.getValue();
                            if (value != null) {
                                value.addAll(listAlbumData);
                            }
                            mData.postValue(value);
                        }
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Errors on later pages do not raise mIsError; resetting mCanRequest lets
                        // the same page be requested again.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * Runs inside map before observeOn, so it executes on the thread the repository emits on, not
     * necessarily the main thread; it also records hasMore for canLoadMore.
     */
    private List<PlainAlbumData> transformData(Album album) {
        mHasMore = album.getData().getHasMore();
        List<PlainAlbumData> value = mData.getValue();
        // positions continue after the items already loaded
        int sizeOffset = value != null ? value.size() : 0;
        List<PlainAlbumData> data = new ArrayList<>();
        for (int i = 0; i < album.getData().getSongs().size(); i++) {
            PlainAlbumData plainAlbumData = new PlainAlbumData();
            plainAlbumData.setHeader(false);
            LocalMusicVO localMusicVO = LocalMusicVO.parseLocalMusic(album.getData().getSongs().get(i));
            try {
                // Marks the song as playing when its videoId equals the player's current track; an
                // empty queue or a bad index throws, which is caught so the row is still added.
                localMusicVO.setPlaying(localMusicVO.getVideoId().equals(PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            plainAlbumData.setMusic(localMusicVO);
            // With 20 rows already loaded, the first song of the next page gets 0 + 20 + 1 = 21.
            plainAlbumData.setPosition(i + sizeOffset + 1);
            data.add(plainAlbumData);
        }
        // Every stored download is passed with the new rows to DownloadUtils.checkDownloadStatus
        // and its result is copied into a fresh ArrayList; without a database the rows are
        // returned unchanged.
        DownloadDatabase instance = DownloadDatabase.getInstance(mContext);
        if (instance != null) {
            List<DownloadedEntity> all = instance.downloadedDao().getAll();
            List<PlainAlbumData> plainAlbumDatas = DownloadUtils.checkDownloadStatus(all, data);
            return new ArrayList<>(plainAlbumDatas);
        }
        return data;
    }

    /**
     * Falls back to the literal string "null" when the player has no current track, so only a row
     * whose videoId is exactly that string would stay marked.
     */
    public void setPlaying() {
        try {
            LocalMusicVO currentLocalMusic = PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex());
            setPlaying(currentLocalMusic.getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
            setPlaying("null");
        }
    }

    /**
     * Flags exactly the rows whose videoId equals the given id and clears the rest, changing the
     * held list in place before posting it again so observers redraw.
     */
    public void setPlaying(String videoId) {
        List<PlainAlbumData> value = mData.getValue();
        if (value == null) return;
        try {
            for (PlainAlbumData datum : value) {
                if (datum.getMusic() != null) {
                    datum.getMusic().setPlaying(datum.getMusic().getVideoId().equals(videoId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mData.postValue(value);
    }

    /**
     * Builds the player queue from the loaded rows that share the clicked song's playlistId, in
     * list order, replaces the player's list with it, and only then starts playback of the clicked
     * song.
     */
    public void onItemClickListener(Activity activity, PlainAlbumData data) {
        List<PlainAlbumData> value = mData.getValue();
        if (value == null) return;
        List<LocalMusicVO> localMusicVOS = new ArrayList<>();
        for (PlainAlbumData datum : value) {
            if (datum.getMusic() != null && datum.getMusic().getPlaylistId().equals(data.getMusic().getPlaylistId()))
                localMusicVOS.add(datum.getMusic());
        }
        PlayerDataLocalMusic.getInstance().replaceAll(localMusicVOS);
        PlayerUtils.play(activity, data.getMusic());
    }

    /**
     * True only when no request is pending and the last response reported more pages; for example,
     * after page 0 returns hasMore 1 this allows requesting page 1.
     */
    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<PlainAlbumData>> getData() {
        return mData;
    }
}
