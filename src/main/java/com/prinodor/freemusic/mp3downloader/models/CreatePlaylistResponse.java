package com.prinodor.freemusic.mp3downloader.models;

/**
 * Answer of POST v2/my_playlist. Nothing reads it: the app creates playlists locally and
 * uploads them with the whole playlist set.
 */
public class CreatePlaylistResponse {
}
