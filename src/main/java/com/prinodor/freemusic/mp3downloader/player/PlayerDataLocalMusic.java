/*
 * Follows the same pattern as the online queue but is keyed by file path: a singleton with one
 * unlocked ArrayList that callers change in place, lookups by path or by playing flag, replaceAll
 * for new content and save2DB for storage. Local files and MP3 URLs share the list, and save2DB
 * writes them together as the table's local rows, carrying a song's video id over where it has
 * one.
 */
package com.prinodor.freemusic.mp3downloader.player;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The local play queue: files on the device, downloads, and MP3 URLs (a file path starting with
 * "http"). getLocalMusics returns the live list, shown by the player's adapters and flagged in
 * place, so replaceAll keeps the same list object. Songs are told apart by file path.
 */
public class PlayerDataLocalMusic {

    private static volatile PlayerDataLocalMusic sInstance;

    private final List<LocalMusicVO> mLocalMusics = new ArrayList<>();

    private PlayerDataLocalMusic() {
    }

    /**
     * The field is volatile and checked again under the class lock, so concurrent first calls
     * still create only one instance.
     */
    public static PlayerDataLocalMusic getInstance() {
        if (sInstance == null) {
            synchronized (PlayerDataLocalMusic.class) {
                if (sInstance == null) {
                    sInstance = new PlayerDataLocalMusic();
                }
            }
        }
        return sInstance;
    }

    public List<LocalMusicVO> getLocalMusics() {
        return mLocalMusics;
    }

    /**
     * Index of the first queued song with the same file path, or -1 when it is not queued.
     */
    public int getIndex(LocalMusicVO localMusicVO) {
        if (localMusicVO == null || localMusicVO.getFilePath() == null) {
            return -1;
        }
        // Paths are compared as exact strings, so a file and a URL for the same song count as
        // different entries; the first match wins.
        for (int i = 0; i < mLocalMusics.size(); i++) {
            if (localMusicVO.getFilePath().equals(mLocalMusics.get(i).getFilePath())) {
                return i;
            }
        }
        return -1;
    }

    public void addOneFirst(LocalMusicVO localMusicVO) {
        // Puts the song at the front without a duplicate check: [X, Y] with Y playing becomes [Z,
        // X, Y], and getPlayingIndex goes from 1 to 2.
        mLocalMusics.add(0, localMusicVO);
    }

    /**
     * Index of the first song flagged as playing, or -1 when none is flagged.
     */
    public int getPlayingIndex() {
        // When several songs are flagged as playing, the index of the earliest one is returned.
        for (int i = 0; i < mLocalMusics.size(); i++) {
            if (mLocalMusics.get(i).isPlaying()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The queue takes the given songs, in their order. The list object stays the same.
     */
    public void replaceAll(List<LocalMusicVO> localMusics) {
        // Copied first: the argument may be this queue itself.
        List<LocalMusicVO> newMusics = new ArrayList<>(localMusics);
        // Clearing first would also empty the source when it is this list; with the copy,
        // replaceAll(getLocalMusics()) leaves the queue unchanged.
        mLocalMusics.clear();
        mLocalMusics.addAll(newMusics);
    }

    /**
     * Stores the queue, with each song's playing flag, as the local rows of the player-playlist
     * table, replacing the rows stored before. The rows are built on the caller's thread; the
     * write runs on the io scheduler.
     */
    public void save2DB(List<LocalMusicVO> localMusics) {
        final List<PlayerPlaylistEntity> entities = new ArrayList<>();
        // Songs for which parsePlayerPlaylistEntity returns null are skipped, so the table can
        // hold fewer rows than the queue has songs.
        for (LocalMusicVO localMusicVO : new ArrayList<>(localMusics)) {
            PlayerPlaylistEntity entity = PlayerPlaylistEntity.parsePlayerPlaylistEntity(localMusicVO);
            if (entity != null) {
                // parsePlayerPlaylistEntity(LocalMusicVO) leaves videoId "", but an MP3 row needs
                // it: the MP3 lists mark the playing row by video id.
                if (localMusicVO.getVideoId() != null) {
                    // A song with a null video id keeps the value the entity already had.
                    entity.setVideoId(localMusicVO.getVideoId());
                }
                entities.add(entity);
            }
        }
        Completable.fromAction(() -> {
            AppDatabase database = BasicApp.getInstance().getDatabase();
            PlayerPlaylistDao dao = database.playerPlaylistDao();
            database.runInTransaction(() -> {
                // false targets the local rows, in the same transaction as the insert, so the
                // online queue's rows are untouched and a reader sees either the old or the new
                // local queue.
                dao.deleteAll(false);
                dao.insertAll(entities);
            });
            LogUtils.d("---- 保存本地播放列表: " + entities.size());
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }
}
