/*
 * A process-wide singleton that holds the queue in one ArrayList with no locking of its own.
 * Callers read and change that list in place and use getIndex and getPlayingIndex to find a song
 * by video id or by its playing flag. replaceAll swaps the content, and save2DB turns the list
 * into database rows; the write of those rows is the only work here that leaves the caller's
 * thread.
 */
package com.prinodor.freemusic.mp3downloader.player;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The online (YouTube) play queue. getOnlineMusics returns the live list: the player's adapters
 * show it and the player flags its items as playing or favourite in place, so replaceAll keeps the
 * same list object and only swaps its content. Songs are told apart by video id.
 */
public class PlayerData {

    private static volatile PlayerData sInstance;

    private final List<OnlineMusicVO> mOnlineMusics = new ArrayList<>();

    private PlayerData() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock ensures that only one instance is ever created.
     */
    public static PlayerData getInstance() {
        if (sInstance == null) {
            synchronized (PlayerData.class) {
                if (sInstance == null) {
                    sInstance = new PlayerData();
                }
            }
        }
        return sInstance;
    }

    /**
     * The caller gets the queue itself, not a copy, so any change made through it changes the
     * queue.
     */
    public List<OnlineMusicVO> getOnlineMusics() {
        return mOnlineMusics;
    }

    /**
     * Index of the first queued song with the same video id, or -1 when it is not queued.
     */
    public int getIndex(OnlineMusicVO onlineMusicVO) {
        if (onlineMusicVO == null || onlineMusicVO.getVideoId() == null) {
            return -1;
        }
        // A linear scan; with the ids [a, b, a], a song with id a gives 0, the first match.
        for (int i = 0; i < mOnlineMusics.size(); i++) {
            if (onlineMusicVO.getVideoId().equals(mOnlineMusics.get(i).getVideoId())) {
                return i;
            }
        }
        return -1;
    }

    public void addOneFirst(OnlineMusicVO onlineMusicVO) {
        // There is no duplicate check, and every index after the new song moves up by one: with B
        // playing in [A, B], adding C gives [C, A, B] and getPlayingIndex goes from 1 to 2.
        mOnlineMusics.add(0, onlineMusicVO);
    }

    /**
     * Index of the first song flagged as playing, or -1 when none is flagged (an empty queue, or
     * a queue not played yet).
     */
    public int getPlayingIndex() {
        for (int i = 0; i < mOnlineMusics.size(); i++) {
            if (mOnlineMusics.get(i).isPlaying()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The queue takes the given songs, in their order. The list object stays the same.
     */
    public void replaceAll(List<OnlineMusicVO> onlineMusics) {
        // Copied first: the argument may be this queue itself.
        List<OnlineMusicVO> newMusics = new ArrayList<>(onlineMusics);
        mOnlineMusics.clear();
        mOnlineMusics.addAll(newMusics);
    }

    /**
     * Stores the queue, with each song's playing flag, as the online rows of the player-playlist
     * table, replacing the rows stored before. SearchToolBarActivity reads them back on the next
     * start. The rows are built here, on the caller's thread, so later changes of the live list do
     * not reach this write; the write itself runs on the io scheduler.
     */
    public void save2DB(List<OnlineMusicVO> onlineMusics) {
        final List<PlayerPlaylistEntity> entities = new ArrayList<>();
        // Iterates over a snapshot of the argument, which may be the live queue. Songs for which
        // parsePlayerPlaylistEntity returns null are left out of the stored rows.
        for (OnlineMusicVO onlineMusicVO : new ArrayList<>(onlineMusics)) {
            PlayerPlaylistEntity entity = PlayerPlaylistEntity.parsePlayerPlaylistEntity(onlineMusicVO);
            if (entity != null) {
                entities.add(entity);
            }
        }
        Completable.fromAction(() -> {
            AppDatabase database = BasicApp.getInstance().getDatabase();
            PlayerPlaylistDao dao = database.playerPlaylistDao();
            // One transaction, so a reader never sees the queue half written, and two saves in a
            // row cannot mix their rows.
            database.runInTransaction(() -> {
                // The flag true picks the online rows and PlayerDataLocalMusic passes false for
                // its own, so each save replaces only the rows of its own queue.
                dao.deleteAll(true);
                dao.insertAll(entities);
            });
            // The logged count is the number of rows written, which can be lower than the number
            // of songs given.
            LogUtils.d("---- 保存在线播放列表: " + entities.size());
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }
}
