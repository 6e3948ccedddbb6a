/*
 * Saves and restores the player queue as two separate sets, online and local, each read back in
 * the order it was inserted. Replacing a queue takes two calls: deleteAll for that kind, then
 * insertAll with the new list. insertAll alone keeps the rows already saved.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;

import java.util.List;

/**
 * The last player queue, kept so it can be resumed. Online and local entries are kept apart by
 * isOnlineMusic; each list comes back in the order it was inserted.
 */
@Dao
public interface PlayerPlaylistDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PlayerPlaylistEntity> list);

    /**
     * Clears only one kind; the other queue stays.
     */
    @Query("DELETE FROM PlayerPlaylistEntity WHERE isOnlineMusic = :isOnlineMusic")
    void deleteAll(boolean isOnlineMusic);

    /**
     * Ascending rowid gives back the saved order: the first element inserted comes first.
     */
    @Query("SELECT * FROM PlayerPlaylistEntity WHERE isOnlineMusic = :isOnlineMusic ORDER BY rowid")
    List<PlayerPlaylistEntity> getAll(boolean isOnlineMusic);

    /**
     * Default methods that call through to getAll; Room implements only the abstract ones.
     */
    default List<PlayerPlaylistEntity> getAllOnlineMusics() {
        return getAll(true);
    }

    default List<PlayerPlaylistEntity> getAllLocalMusics() {
        return getAll(false);
    }
}
