/*
 * Keeps the finished-downloads table in its own Room file, apart from AppDatabase, and exposes its
 * one DAO. It uses the same two ways in: a lazily built, double-checked singleton for normal use,
 * and getDbByPath for a separate instance over another file.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;

/**
 * The database of finished downloads, kept apart from AppDatabase.
 */
@Database(entities = {DownloadedEntity.class}, version = 1, exportSchema = false)
public abstract class DownloadDatabase extends RoomDatabase {

    // Unlike AppDatabase's name, this one has a .db extension; the file on disk has exactly this
    // name.
    private static final String DATABASE_NAME = "downloaded.db";

    private static volatile DownloadDatabase sInstance;

    public abstract DownloadedDao downloadedDao();

    public static DownloadDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadDatabase.class) {
                if (sInstance == null) {
                    // The second null check, made under the class lock, stops two threads that
                    // both passed the first check from building two instances.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), DownloadDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens a separate instance on a database file at the given absolute path (a copy of another
     * install's download database). The caller closes it.
     */
    public static DownloadDatabase getDbByPath(Context context, String path) {
        // Never stored in sInstance, so opening a copy never replaces the app's own download
        // database.
        return Room.databaseBuilder(context.getApplicationContext(), DownloadDatabase.class, path)
                .build();
    }
}
