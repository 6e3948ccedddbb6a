/*
 * Describes a playable track backed by a file or URI, with its metadata, album and download, video
 * and playing flags.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

/**
 * A track that plays from a file path or a content URI (local music, downloads, MP3 links).
 */
public interface ILocalMusic {

    String getVideoId();

    String getFilePath();

    String getTitle();

    String getAuthor();

    String getCoverUrl();

    long getAlbumId();

    String getAlbumName();

    boolean isDownload();

    boolean isPlaying();

    boolean isVideo();
}
