/*
 * Provides one process-wide Room database for playlists, their songs, the saved player queue and
 * search history, and hands out its DAOs. getInstance builds it lazily with double-checked locking
 * on the class, so every caller shares one instance and its connections. getDbByPath builds an
 * extra, unshared instance over another file. The schema is version 1 with no migrations, so Room
 * refuses an existing file whose schema no longer matches the listed entities.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.prinodor.freemusic.mp3downloader.db.dao.LocalMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.SearchHistoryDao;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

/**
 * The app's database: online and local playlists with their songs, the saved player queue and
 * the search history. Downloads live in DownloadDatabase.
 */
@Database(entities = {OnlinePlaylistEntity.class, OnlineMusicVO.class, LocalPlaylistEntity.class,
        LocalMusicVO.class, PlayerPlaylistEntity.class, SearchHistoryEntity.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // A bare file name, so Room keeps the file in the app's own databases directory.
    private static final String DATABASE_NAME = "app_db";

    // volatile makes the fully built instance visible to threads that read it on the first,
    // unlocked null check.
    private static volatile AppDatabase sInstance;

    public abstract OnlinePlaylistDao onlinePlaylistDao();

    public abstract OnlineMusicDao onlineMusicDao();

    public abstract LocalPlaylistDao localPlaylistDao();

    public abstract LocalMusicDao localMusicDao();

    public abstract PlayerPlaylistDao playerPlaylistDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    // The application context keeps the singleton from holding on to a short-lived
                    // Activity. No allowMainThreadQueries is set, so Room rejects queries made on
                    // the main thread.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens a separate instance on a database file at the given absolute path (a copy of another
     * install's database). The caller closes it.
     */
    public static AppDatabase getDbByPath(Context context, String path) {
        // Each call makes a new instance with its own connections, and sInstance never stores it;
        // an absolute path is used as the file itself.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, path)
                .build();
    }
}
