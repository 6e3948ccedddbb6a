/*
 * Loads the songs of one list for an edit screen and saves a new order. fragmentType picks the
 * source: 1 for a local playlist, 0 for an online playlist, and any other value for the downloaded
 * files. Queries run on the io scheduler and post to LiveData. The downloaded branch keeps its
 * entities in mDownloadedEntities so that updateDownloadedMusicOrder can map file paths back to
 * records. That load must therefore finish before downloaded music is reordered. sort() returns a
 * Completable from one of three update methods, and the caller subscribes to it.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.adapters.EditMusicAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditMusicViewModel extends BaseViewModel {

    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusicList = new MediatorLiveData<>();
    /**
     * Shared by the local-playlist and downloaded branches. getDownloadedList returns this same
     * instance.
     */
    private MediatorLiveData<List<LocalMusicVO>> mLocalMusicList = new MediatorLiveData<>();

    /**
     * Filled only by the downloaded branch of getPlaylist and read by updateDownloadedMusicOrder.
     */
    private List<DownloadedEntity> mDownloadedEntities;

    public EditMusicViewModel(Application application) {
        super(application);
    }

    public void getPlaylist(int fragmentType, String pid) {

        if (fragmentType == 1) {
            // onSuccess runs on the io thread, hence postValue.
            Single.fromCallable(() -> mDataRepository.getLocalMusicDao().getMusics(pid))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(List<LocalMusicVO> data) {
                            mLocalMusicList.postValue(data);
                        }
                    });
        } else if (fragmentType == 0) {
            Single.fromCallable(() -> mDataRepository.getOnlineMusicDao().getMusics(pid))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                        @Override
                        public void onSuccess(List<OnlineMusicVO> data) {
                            mOnlineMusicList.postValue(data);
                        }
                    });

        } else {

            // Passes the database records through DownloadUtils.checkExistDownloaded and keeps the
            // result. Each kept entity is then turned into a LocalMusicVO for display.
            Single.fromCallable(() -> {
                //获取下载了的音乐
                mDownloadedEntities = DownloadUtils.checkExistDownloaded(DownloadDatabase.getInstance(mContext).downloadedDao().getAll());
                List<LocalMusicVO> voList = new ArrayList<>();
                for (DownloadedEntity entity : mDownloadedEntities) {
                    voList.add(LocalMusicVO.parseLocalMusic(entity));
                }

                return voList;
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(List<LocalMusicVO> data) {
                            mLocalMusicList.postValue(data);
                        }
                    });

        }
    }

    /**
     * Uses the same type values as getPlaylist. The Completable is returned unsubscribed, so
     * nothing is saved until the caller subscribes.
     */
    public Completable sort(int fragmentType, EditMusicAdapter adapter) {
        if (fragmentType == 1) {
            return updateLocalMusicOrder(adapter.getLocalMusicList());
        } else if (fragmentType == 0) {
            return updateOnlineMusicOrder(adapter.getOnlineMusicList());
        } else {
            return updateDownloadedMusicOrder(adapter.getDownloadedMusicIdList());
        }
    }

    public Completable updateOnlineMusicOrder(List<OnlineMusicVO> musicList) {
        return mDataRepository.updateOnlineMusicOrder(musicList);
    }

    public Completable updateLocalMusicOrder(List<LocalMusicVO> musicList) {
        return mDataRepository.updateLocalMusicOrder(musicList);
    }

    /**
     * Saves the downloaded music in the order of the given file paths.
     *
     * @param musicIdList file paths in the new order
     */
    public Completable updateDownloadedMusicOrder(List<String> musicIdList) {

        List<DownloadedEntity> newList = new ArrayList<>();
        // Keeps the order of the given paths, taking the first entity whose file path matches.
        // Paths with no matching entity are skipped. Example: paths [b, a] over entities [a, b]
        // give [b, a].
        for (String id : musicIdList) {
            for (DownloadedEntity entity : mDownloadedEntities) {
                if (id.equals(entity.getFilePath())) {
                    newList.add(entity);
                    break;
                }
            }
        }
        return mDataRepository.updateDownloadedMusicOrder(newList);
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public MediatorLiveData<List<LocalMusicVO>> getLocalMusicList() {
        return mLocalMusicList;
    }

    /**
     * Returns the same LiveData as getLocalMusicList, since the downloaded branch posts there.
     */
    public MediatorLiveData<List<LocalMusicVO>> getDownloadedList() {
        return mLocalMusicList;
    }
}
