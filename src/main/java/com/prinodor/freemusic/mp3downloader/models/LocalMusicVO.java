/*
 * Represents one locally stored track as a Room row keyed by playlist id plus file path, linked to
 * a local playlist. The static parseLocalMusic overloads build it from player-playlist rows, other
 * ILocalMusic items, album songs and online items. None of these overloads sets playlistId, so it
 * stays "" until setPlaylistId is called. Instances travel between Android components as a Parcel,
 * written and read in one fixed field order. isPlaying is kept only in memory and in parcels,
 * never in the database.
 */
package com.prinodor.freemusic.mp3downloader.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.Objects;

/**
 * The composite key lets one file appear in many playlists but only once per playlist. The
 * cascades delete or re-key these rows when the parent playlist row is deleted or its playlistId
 * changes.
 */
@Entity(primaryKeys = {"playlistId", "filePath"},
        foreignKeys = @ForeignKey(entity = LocalPlaylistEntity.class, parentColumns = "playlistId", childColumns = "playlistId",
                onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE))
public class LocalMusicVO implements Parcelable, ILocalMusic {
    private boolean isDownload;
    private String title;
    // Defaults to "" because it is part of the non-null primary key and no factory fills it in.
    @NonNull
    private String playlistId="";
    private String author;
    // An empty default is reported as the string "null" by getCoverUrl, not as an empty string.
    private String coverUrl="";
    private long albumId;
    @NonNull
    private String filePath="";
    private String videoId="";
    private String albumName="";
    /** 是否播放中 */
    @Ignore
    private boolean isPlaying;

    @Override
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }


    public void setDownload(boolean download) {
        isDownload = download;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    // Copies the playing flag from the player row but not the album name, so albumName stays "".
    public static LocalMusicVO parseLocalMusic(PlayerPlaylistEntity playerPlaylistEntity ) {
        LocalMusicVO m = new LocalMusicVO();
        m.setFilePath(playerPlaylistEntity.getFilePath());
        m.setTitle(playerPlaylistEntity.getTitle());
        m.setAuthor(playerPlaylistEntity.getAuthor());
        m.setCoverUrl(playerPlaylistEntity.getCoverUrl());
        m.setAlbumId(playerPlaylistEntity.getAlbumId());
        m.setDownload(playerPlaylistEntity.isDownload());
        m.setPlaying(playerPlaylistEntity.isPlaying());
        m.setVideoId(playerPlaylistEntity.getVideoId());
        return m;
    }
    // Copies every ILocalMusic field except the playing state, so the copy starts not playing.
    public static LocalMusicVO parseLocalMusic(ILocalMusic iLocalMusic ) {
        LocalMusicVO m = new LocalMusicVO();
        m.setDownload(iLocalMusic.isDownload());
        m.setTitle(iLocalMusic.getTitle());
        m.setAuthor(iLocalMusic.getAuthor());
        m.setCoverUrl(iLocalMusic.getCoverUrl());
        m.setAlbumId(iLocalMusic.getAlbumId());
        m.setFilePath(iLocalMusic.getFilePath());
        m.setVideoId(iLocalMusic.getVideoId());
        m.setAlbumName(iLocalMusic.getAlbumName());
        return m;
    }
    // Maps channelTitle to author and sid to videoId; albumId stays 0 and isDownload stays false.
    public static LocalMusicVO parseLocalMusic(Album.Song song){
        LocalMusicVO m = new LocalMusicVO();
        m.setTitle(song.getTitle());
        m.setAuthor(song.getChannelTitle());
        m.setVideoId(song.getSid());
        m.setCoverUrl(song.getCoverUrl());
        // Keeps the "" default when there is no download URL, as the OnlineMusicVO overload does.
        if(song.getDownloadUrl() != null)
            m.setFilePath(song.getDownloadUrl());
        return m;
    }
    /**
     * filePath stays "" unless the online item has a download URL, so it never becomes null here
     * (a parcel needs it non-null).
     */
    public static LocalMusicVO parseLocalMusic(OnlineMusicVO onlineMusicVO ) {
        LocalMusicVO m = new LocalMusicVO();
        m.setTitle(onlineMusicVO.getTitle());
        m.setAuthor(onlineMusicVO.getAuthor());
        m.setVideoId(onlineMusicVO.getVideoId());
        m.setCoverUrl(onlineMusicVO.getCoverUrl());
        if(onlineMusicVO.getDownloadUrl() != null)
            m.setFilePath(onlineMusicVO.getDownloadUrl());
        return m;
    }

    @Override
    public boolean isDownload() {
        return isDownload;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthor() {
        return author;
    }
    @Override
    public String getCoverUrl() {
        // Null and "" both become the literal "null", so callers never get null. writeToParcel
        // still writes the raw field, so an empty cover survives a parcel round trip as "".
        if(coverUrl == null || coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }
    @Override
    public long getAlbumId() {
        return albumId;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public String getAlbumName() {
        return albumName;
    }

    @Override
    public boolean isVideo(){
        // Decides purely from the file path, so a path of "" goes to LocalMediaUtils unchanged.
        return LocalMediaUtils.isVideo(this.filePath);
    }

    public LocalMusicVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must exactly match the reads in the Parcel constructor. Adding
        // a field means adding it at the same position in both.
        dest.writeString(this.filePath);
        dest.writeString(this.playlistId);
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.coverUrl);
        dest.writeString(this.albumName);
        dest.writeLong(this.albumId);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoId);
    }

    @Ignore
    protected LocalMusicVO(Parcel in) {
        // Throws NullPointerException if a null filePath was parcelled, enforcing the @NonNull key
        // column on the receiving side.
        this.filePath = Objects.requireNonNull(in.readString());
        this.playlistId = in.readString();
        this.isDownload = in.readByte() != 0;
        this.title = in.readString();
        this.author = in.readString();
        this.coverUrl = in.readString();
        this.albumName = in.readString();
        this.albumId = in.readLong();
        this.isPlaying = in.readByte() != 0;
        this.videoId = in.readString();
    }

    // Android uses this creator to rebuild instances and arrays from a Parcel.
    public static final Parcelable.Creator<LocalMusicVO> CREATOR = new Parcelable.Creator<LocalMusicVO>() {
        @Override
        public LocalMusicVO createFromParcel(Parcel in) {
            return new LocalMusicVO(in);
        }

        @Override
        public LocalMusicVO[] newArray(int size) {
            return new LocalMusicVO[size];
        }
    };
}
