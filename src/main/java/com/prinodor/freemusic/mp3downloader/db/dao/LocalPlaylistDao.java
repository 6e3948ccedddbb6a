/*
 * Reads and writes the local playlists table. Every list is ordered by descending rowid, so a
 * newly inserted playlist comes first. Insert ignores an id that is already taken, so an existing
 * playlist is changed through update or updateSongCount, not by inserting it again. None of the
 * queries filter by a user id.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;

import java.util.List;

/**
 * Local playlists, newest first. Deleting a playlist deletes its songs too (foreign key of
 * LocalMusicVO).
 */
@Dao
public interface LocalPlaylistDao {

    /**
     * Returns -1 when a playlist with this id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(LocalPlaylistEntity entity);

    /**
     * A playlist already present keeps its row: replacing it would delete its songs. Reordering
     * deletes the rows first and then writes them back in order.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<LocalPlaylistEntity> list);

    /**
     * Matches by playlistId, the primary key of LocalPlaylistEntity, and returns the number of
     * rows changed, 0 if none. The row is not deleted, so its songs stay.
     */
    @Update
    int update(LocalPlaylistEntity entity);

    /**
     * Changes only the cached count; an id that does not exist changes nothing.
     */
    @Query("UPDATE LocalPlaylistEntity SET songCount = :songCount WHERE playlistId = :playlistId")
    void updateSongCount(String playlistId, int songCount);

    /**
     * Returns 1 if the playlist existed and 0 otherwise, because playlistId is the primary key.
     */
    @Query("DELETE FROM LocalPlaylistEntity WHERE playlistId = :playlistId")
    int delete(String playlistId);

    /**
     * Clears every local playlist at once.
     */
    @Query("DELETE FROM LocalPlaylistEntity")
    void deleteAll();

    /**
     * Null when no playlist has this id.
     */
    @Query("SELECT * FROM LocalPlaylistEntity WHERE playlistId = :playlistId")
    LocalPlaylistEntity getPlaylist(String playlistId);

    /**
     * The newest playlist with this name, or null.
     */
    @Query("SELECT * FROM LocalPlaylistEntity WHERE name = :name ORDER BY rowid DESC LIMIT 1")
    LocalPlaylistEntity getPlaylistForName(String name);

    @Query("SELECT * FROM LocalPlaylistEntity ORDER BY rowid DESC")
    List<LocalPlaylistEntity> getAll();

    /**
     * Emits the whole list again after every write to this table, including updateSongCount.
     */
    @Query("SELECT * FROM LocalPlaylistEntity ORDER BY rowid DESC")
    LiveData<List<LocalPlaylistEntity>> getAll_rx();
}
