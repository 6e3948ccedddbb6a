/*
 * Stores search keywords: insert records a search, the two delete methods remove one keyword or
 * all of them, and getAll_rx streams the current list.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;

import io.reactivex.Observable;

import java.util.List;

@Dao
public interface SearchHistoryDao {

    /**
     * REPLACE deletes the stored row of a repeated keyword and writes a new one with a higher
     * rowid, so the keyword moves to the front.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchHistoryEntity entity);

    /**
     * Returns 1 if the keyword was stored and 0 otherwise, because the keyword is the primary key.
     */
    @Query("DELETE FROM SearchHistoryEntity WHERE keyword = :keyword")
    int delete(String keyword);

    @Query("DELETE FROM SearchHistoryEntity")
    void deleteAll();

    /**
     * The keywords, newest first. Emits again whenever the history changes.
     */
    @Query("SELECT keyword FROM SearchHistoryEntity ORDER BY rowid DESC")
    Observable<List<String>> getAll_rx();
}
