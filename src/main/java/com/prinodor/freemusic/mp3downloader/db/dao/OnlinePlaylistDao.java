/*
 * Keeps every query on the online-playlist table in two forms: one filters on userId IS NULL for
 * the guest, the other on userId = :userId for a signed-in user. Both forms are needed because
 * SQL's '=' never matches NULL, so a login query given a null id would return nothing. List reads
 * are ordered by descending rowid; single-type reads use ascending order with LIMIT 1 and so
 * return the oldest match. Plain return types run synchronously off the main thread; LiveData and
 * Observable results run again after every write to the table.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import io.reactivex.Observable;

import java.util.List;

/**
 * Online playlists of every user on this device. Guest rows have no userId; a signed-in user's
 * rows carry that user's id. Each query comes in a guest and a login form; OnlinePlaylistHelper
 * picks the one for the current user. Lists come newest first. Deleting a playlist deletes its
 * songs too (foreign key of OnlineMusicVO).
 */
@Dao
public interface OnlinePlaylistDao {

    /**
     * Returns -1 when a playlist with this id already exists; the existing row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(OnlinePlaylistEntity entity);

    /**
     * A playlist already present keeps its row: replacing it would delete its songs. Reordering
     * deletes the rows first and then writes them back in order.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(List<OnlinePlaylistEntity> list);

    @Update
    int update(OnlinePlaylistEntity entity);

    /**
     * A snapshot of the guest's playlists, read once.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getGuestAllPlaylist();

    /**
     * The same rows as the _rx form, read once without observing.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginAllPlaylist(String userId);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE userId IS NULL ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getGuestAllPlaylist_rx();

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE userId = :userId ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getLoginAllPlaylist_rx(String userId);

    /**
     * Returns every guest playlist with this name, newest first.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE name = :name AND userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getGuestPlaylistByName(String name);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE name = :name AND userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginPlaylistByName(String name, String userId);

    /**
     * The playlists whose type is one of types.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getGuestPlaylists(int... types);

    /**
     * Room expands the varargs into one placeholder per value: getLoginPlaylists(id, 4, 5) runs
     * type IN (?, ?) with 4 and 5.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginPlaylists(String userId, int... types);

    /**
     * Once observed, the LiveData runs this query again whenever any row of the table changes.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId IS NULL ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getGuestPlaylists_rx(int... types);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId = :userId ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getLoginPlaylists_rx(String userId, int... types);

    /**
     * The single playlist of a type, such as favorites (1) or history (2); null if absent.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type = :type AND userId IS NULL ORDER BY rowid LIMIT 1")
    OnlinePlaylistEntity getGuestPlaylist(int type);

    /**
     * With ascending rowid and LIMIT 1, the oldest row wins when a user has more than one of a
     * type; null when there is none.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type = :type AND userId = :userId ORDER BY rowid LIMIT 1")
    OnlinePlaylistEntity getLoginPlaylist(int type, String userId);

    /**
     * The LiveData holds null while the guest has no playlist of this type.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type = :type AND userId IS NULL ORDER BY rowid LIMIT 1")
    LiveData<OnlinePlaylistEntity> getGuestPlaylist_rx(int type);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE type = :type AND userId = :userId ORDER BY rowid LIMIT 1")
    LiveData<OnlinePlaylistEntity> getLoginPlaylist_rx(int type, String userId);

    /**
     * No LIMIT: if several guest rows matched, Room would return only the first row it reads.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId IS NULL")
    OnlinePlaylistEntity getGuestPlaylist(String playlistId);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId = :userId")
    OnlinePlaylistEntity getLoginPlaylist(String playlistId, String userId);

    /**
     * Emits nothing while no row matches, and emits again after each write to the table.
     */
    @Query("SELECT * FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId IS NULL")
    Observable<OnlinePlaylistEntity> getGuestPlaylist_rx(String playlistId);

    @Query("SELECT * FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId = :userId")
    Observable<OnlinePlaylistEntity> getLoginPlaylist_rx(String playlistId, String userId);

    /**
     * Returns 0 when the id belongs to a signed-in user, so a guest call leaves that row in place.
     */
    @Query("DELETE FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId IS NULL")
    int deleteGuestPlaylist(String playlistId);

    /**
     * Returns how many rows were removed, 0 when the id is not this user's.
     */
    @Query("DELETE FROM OnlinePlaylistEntity WHERE playlistId = :playlistId AND userId = :userId")
    int deleteLoginPlaylist(String playlistId, String userId);

    /**
     * Removes every guest playlist of the listed types in one statement, for example types 4 and 5
     * for collections.
     */
    @Query("DELETE FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId IS NULL")
    void deleteGuestPlaylists(int... types);

    @Query("DELETE FROM OnlinePlaylistEntity WHERE type IN (:types) AND userId = :userId")
    void deleteLoginPlaylists(String userId, int... types);

    /**
     * Gives a playlist a new id; its songs follow (foreign key of OnlineMusicVO).
     */
    @Query("UPDATE OnlinePlaylistEntity SET playlistId = :newPlaylistId WHERE playlistId = :oldPlaylistId AND userId IS NULL")
    void updateGuestPlaylistId(String newPlaylistId, String oldPlaylistId);

    /**
     * Takes the new id, the old id and the user id, in that order; rows of other users with the
     * old id are left as they are.
     */
    @Query("UPDATE OnlinePlaylistEntity SET playlistId = :newPlaylistId WHERE playlistId = :oldPlaylistId AND userId = :userId")
    void updateLoginPlaylistId(String newPlaylistId, String oldPlaylistId, String userId);
}
