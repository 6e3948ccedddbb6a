/*
 * Records which local files belong to which local playlist and reads them back per playlist,
 * newest first by rowid. None of the queries filter by a user id. The song count stored on
 * LocalPlaylistEntity is kept in a separate table and is not updated by anything here.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import java.util.List;

/**
 * Songs of local playlists, one row per playlist and file path. Songs of a playlist come newest
 * first, so the first one gives the playlist cover.
 */
@Dao
public interface LocalMusicDao {

    /**
     * Returns -1 when the playlist already holds this file.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(LocalMusicVO localMusicVO);

    /**
     * Rows already present are written again at the top, which is how a reordered list is stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LocalMusicVO> list);

    /**
     * Matches on file path, so one call removes one file from one playlist; returns 0 if it was
     * not there.
     */
    @Query("DELETE FROM LocalMusicVO WHERE playlistId = :playlistId AND filePath = :musicPath")
    int delete(String playlistId, String musicPath);

    @Query("SELECT * FROM LocalMusicVO WHERE playlistId = :playlistId ORDER BY rowid DESC")
    List<LocalMusicVO> getMusics(String playlistId);

    /**
     * Counts the rows directly; the cached songCount on the playlist has to be written back
     * through LocalPlaylistDao.updateSongCount.
     */
    @Query("SELECT COUNT(*) FROM LocalMusicVO WHERE playlistId = :playlistId")
    int getMusicsCount(String playlistId);

    /**
     * The ids of every local playlist that holds this file.
     */
    @Query("SELECT playlistId FROM LocalMusicVO WHERE filePath = :musicPath")
    List<String> getPlaylistId(String musicPath);

    /**
     * Looks up by videoId, not file path, so a row whose videoId is null never matches: in SQL,
     * '=' against NULL is never true.
     */
    @Query("SELECT * FROM LocalMusicVO WHERE playlistId = :playlistId AND videoId = :videoId")
    List<LocalMusicVO> checkExist(String playlistId, String videoId);

    /**
     * The songs of every playlist together, newest first; a file kept in two playlists appears
     * twice.
     */
    @Query("SELECT * FROM LocalMusicVO ORDER BY rowid DESC")
    List<LocalMusicVO> getAll();
}
