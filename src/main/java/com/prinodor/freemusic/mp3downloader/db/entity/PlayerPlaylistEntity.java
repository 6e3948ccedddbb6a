/*
 * One row of the player's queue, held in Room with a composite key of videoId and filePath. The
 * two static parse methods build a row from either an online or a local music model. Each fills
 * only the identifying field that fits its source and leaves the other at "", so the pair stays
 * non-null and unique per track. isOnlineMusic records which parse method built the row.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

/**
 * Because both key columns default to "", online rows are unique by videoId and local rows are
 * unique by filePath.
 */
@Entity(primaryKeys = {"videoId", "filePath"})
public class PlayerPlaylistEntity {
    private boolean isOnlineMusic;
    @NonNull
    private String videoId = "";               // 在线歌曲id
    @NonNull
    private String filePath = "";              // 路径
    private String title;                    // 标题
    private long albumId;
    private String author;                   // 作者/歌手
    private String coverUrl;              // 封面
    // Only the online parse method copies the favorite flag; rows built from local music keep
    // false.
    private boolean isFavorite;           //是否收藏
    private boolean isPlaying;            //播放状态
    // Only the local parse method sets this flag and albumId; online rows keep false and 0.
    private boolean isDownload;


    // Fills the video id but leaves filePath as "" for the composite key. Any exception, including
    // a null argument, is printed and gives null.
    public static PlayerPlaylistEntity parsePlayerPlaylistEntity(OnlineMusicVO onlineMusicVO) {
        try {
            PlayerPlaylistEntity pps = new PlayerPlaylistEntity();
            pps.setVideoId(onlineMusicVO.getVideoId());
            pps.setTitle(onlineMusicVO.getTitle());
            pps.setAuthor(onlineMusicVO.getAuthor());
            pps.setCoverUrl(onlineMusicVO.getCoverUrl());
            pps.setFavorite(onlineMusicVO.isFavorite());
            pps.setPlaying(onlineMusicVO.isPlaying());
            pps.setOnlineMusic(true);
            return pps;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Fills filePath and leaves videoId as ""; download state and album id come from the local
    // model. On any exception it returns null, like the online version.
    public static PlayerPlaylistEntity parsePlayerPlaylistEntity(LocalMusicVO localMusicVO) {
        try {
            PlayerPlaylistEntity pps = new PlayerPlaylistEntity();
            pps.setFilePath(localMusicVO.getFilePath());
            pps.setTitle(localMusicVO.getTitle());
            pps.setAuthor(localMusicVO.getAuthor());
            pps.setCoverUrl(localMusicVO.getCoverUrl());
            pps.setPlaying(localMusicVO.isPlaying());
            pps.setAlbumId(localMusicVO.getAlbumId());
            pps.setDownload(localMusicVO.isDownload());
            pps.setOnlineMusic(false);
            return pps;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isOnlineMusic() {
        return isOnlineMusic;
    }

    public void setOnlineMusic(boolean onlineMusic) {
        isOnlineMusic = onlineMusic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    // A null or empty cover gives the string "null", matching the other entities.
    public String getCoverUrl() {
        if (coverUrl == null || coverUrl.isEmpty())
            return "null";
        else
            return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

}
