/*
 * Each list element pairs a playlist header with its songs, the same Album.AlbumData shape that
 * RankPlaylist uses.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Audio playlists by genre: {"data": [{"infos": {...}, "songs": [...]}, ...]}.
 */
public class MP3Response {
    private List<Album.AlbumData> data;

    public List<Album.AlbumData> getData() {
        return data;
    }
}
