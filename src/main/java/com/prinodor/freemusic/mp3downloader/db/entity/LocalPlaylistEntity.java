/*
 * A Room row for one local playlist: its id, name, description, cover and cached song count. Room
 * reads and fills the row through the getters and setters.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * A playlist of local files, kept only on this device. Its songs are LocalMusicVO rows with the
 * same playlistId; songCount and coverUrl are cached copies that the repository keeps in step.
 */
@Entity
public class LocalPlaylistEntity {
    /**
     * LocalPlaylistDao.insert ignores a second row with the same id, and update finds the row by
     * it.
     */
    @PrimaryKey
    @NonNull
    private String playlistId;               // 本地歌单唯一ID

    private String name;                    // 歌单名称

    private String desc;                    // 歌单介绍

    private String coverUrl;              // 封面

    /**
     * Starts at 0 and is never recounted here; it stays correct only if
     * LocalPlaylistDao.updateSongCount is called after songs are added or removed.
     */
    private int songCount = 0;            // 歌曲数目

    /**
     * A new playlist gets a random id; Room and the import code overwrite it through the setter.
     */
    public LocalPlaylistEntity() {
        // Every instance draws a fresh random UUID, a 36-character string with dashes, even one
        // Room is about to fill from a row.
        this.playlistId = UUID.randomUUID().toString();
    }

    @NonNull
    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(@NonNull String playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Because the field is private, Room saves the row through this getter, so an unset cover is
     * stored as the text "null" rather than as SQL NULL.
     */
    public String getCoverUrl() {
        // A null or empty cover comes back as the literal string "null", as in the other entities.
        if (coverUrl == null || coverUrl.isEmpty())
            return "null";
        else
            return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
