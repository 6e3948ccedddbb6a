/*
 * Each chart in songListVos is one Album.AlbumData, the same header-plus-songs shape that
 * MP3Response uses for genre playlists.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * The ranking charts: {"data": {"songListVos": [{"infos": {...}, "songs": [...]}, ...]}}.
 */
public class RankPlaylist {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Album.AlbumData> songListVos;

        public List<Album.AlbumData> getSongListVos() {
            return songListVos;
        }
    }
}
