/*
 * Describes an online track by video id with its display metadata and its favourite and playing
 * flags.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

/**
 * A track that plays online, identified by its YouTube video id.
 */
public interface IOnlineMusic {

    String getVideoId();

    String getTitle();

    String getAuthor();

    String getCoverUrl();

    boolean isFavorite();

    boolean isPlaying();
}
