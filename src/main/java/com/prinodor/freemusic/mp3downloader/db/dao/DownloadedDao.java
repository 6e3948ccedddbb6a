/*
 * Reads and writes the rows of finished downloads in DownloadDatabase. Order depends on rowid:
 * REPLACE deletes the conflicting row and inserts a new one with a higher rowid, and that is what
 * puts a file downloaded again at the front of getAll.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;

import java.util.List;

/**
 * Finished downloads, keyed by file path. Lists come newest first (last inserted first), so
 * writing a list back in reverse keeps its order.
 */
@Dao
public interface DownloadedDao {

    /**
     * A file downloaded again replaces its old row and moves to the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownloadedEntity entity);

    /**
     * Rows are inserted in list order. For example, inserting [a, b, c] reads back as [c, b, a].
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DownloadedEntity> list);

    /**
     * Returns how many rows were removed; 0 means no row had that path.
     */
    @Query("DELETE FROM DownloadedEntity WHERE filePath = :filePath")
    int delete(String filePath);

    /**
     * Runs synchronously, so it must be called off the main thread.
     */
    @Query("SELECT * FROM DownloadedEntity ORDER BY rowid DESC")
    List<DownloadedEntity> getAll();

    /**
     * Emits the list again after every change to the table.
     */
    @Query("SELECT * FROM DownloadedEntity ORDER BY rowid DESC")
    LiveData<List<DownloadedEntity>> getAll_rx();

    /**
     * The video id itself when a download of it exists, otherwise null.
     */
    @Query("SELECT videoId FROM DownloadedEntity WHERE videoId = :videoId LIMIT 1")
    String isHasDownload(String videoId);
}
