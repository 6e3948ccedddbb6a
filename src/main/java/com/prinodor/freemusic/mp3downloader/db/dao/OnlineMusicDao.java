/*
 * Reads and writes the songs of online playlists, always scoped by playlistId; one video may have
 * rows in several playlists. Reads are ordered by descending rowid. insert and insertAll handle a
 * duplicate differently: a single add ignores it and leaves the row where it is, while a bulk
 * write replaces it and so moves it to the front.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import java.util.List;

/**
 * Songs of online playlists (favorites, history, user-created), one row per playlist and video
 * id. Songs of a playlist come newest first, so the first one gives the playlist cover.
 */
@Dao
public interface OnlineMusicDao {

    /**
     * Returns -1 when the playlist already holds this video, which the repository reports as a
     * duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(OnlineMusicVO onlineMusicVO);

    /**
     * Rows already present are written again at the top, which is how a reordered list is stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<OnlineMusicVO> list);

    /**
     * Removes one video from one playlist; returns 0 when it was not there.
     */
    @Query("DELETE FROM OnlineMusicVO WHERE playlistId = :playlistId AND videoId = :videoId")
    int delete(String playlistId, String videoId);

    /**
     * Room matches each element by its primary key and returns how many rows were removed.
     */
    @Delete
    int delete(List<OnlineMusicVO> list);

    @Query("SELECT * FROM OnlineMusicVO WHERE playlistId = :playlistId ORDER BY rowid DESC")
    List<OnlineMusicVO> getMusics(String playlistId);

    /**
     * The newest limit songs; for example, limit 1 gives only the newest song.
     */
    @Query("SELECT * FROM OnlineMusicVO WHERE playlistId = :playlistId ORDER BY rowid DESC LIMIT :limit")
    List<OnlineMusicVO> getMusics(String playlistId, int limit);

    /**
     * Returns only the ids, in no set order since the query has no ORDER BY.
     */
    @Query("SELECT videoId FROM OnlineMusicVO WHERE playlistId = :playlistId")
    List<String> getVideoId(String playlistId);
}
