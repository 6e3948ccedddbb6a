/*
 * A downloaded media file stored as a Room row keyed by its file path, and passed between Android
 * components as a Parcelable. Parcel writing and reading must keep the same field order. The
 * ILocalMusic methods report fixed values for album id, album name, download and playing state,
 * and work out whether the file is a video from its path.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.Objects;

@Entity
public class DownloadedEntity implements ILocalMusic, Parcelable {
    private String videoId;                  // 下载视频id
    @PrimaryKey
    @NonNull
    private String filePath = "";            // 路径
    private String title;                    // 标题
    private String author;                   // 作者/歌手
    private String coverUrl;                 // 封面

    public DownloadedEntity() {
    }

    /**
     * Rebuilds an instance from a parcel, reading fields in exactly the order writeToParcel writes
     * them: filePath, title, author, coverUrl, videoId. A null file path throws
     * NullPointerException rather than breaking the non-null primary key.
     */
    @Ignore
    private DownloadedEntity(Parcel p) {
        filePath = Objects.requireNonNull(p.readString());
        title = p.readString();
        author = p.readString();
        coverUrl = p.readString();
        videoId = p.readString();
    }

    /**
     * The write order here must match the parcel constructor; adding or reordering a field on only
     * one side would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.coverUrl);
        dest.writeString(this.videoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate instances and arrays when a parcel is unmarshalled.
     */
    public static final Creator<DownloadedEntity> CREATOR = new Creator<DownloadedEntity>() {
        @Override
        public DownloadedEntity createFromParcel(Parcel source) {
            return new DownloadedEntity(source);
        }

        @Override
        public DownloadedEntity[] newArray(int size) {
            return new DownloadedEntity[size];
        }
    };

    @Override
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * A null or empty cover gives the literal string "null", so callers never receive null from
     * this getter.
     */
    @Override
    public String getCoverUrl() {
        if (coverUrl == null || coverUrl.isEmpty())
            return "null";
        else
            return this.coverUrl;
    }

    public void setCoverUrl(String thumbUrl) {
        this.coverUrl = thumbUrl;
    }

    /**
     * Downloads have no album, so the id is fixed at -1 and the album name is fixed at "Download".
     */
    @Override
    public long getAlbumId() {
        return -1;
    }

    @Override
    public String getAlbumName() {
        return "Download";
    }

    @Override
    public boolean isDownload() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Whether the file counts as a video is decided only from its path.
     */
    @Override
    public boolean isVideo() {
        return LocalMediaUtils.isVideo(this.filePath);
    }
}
