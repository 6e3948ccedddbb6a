/*
 * Entries reuse the InfosBean header type, so a hot playlist carries only its header and song
 * count, not its songs.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * A page of hot playlists (the data of v2/hot_playlists): {"hasMore": 1, "song_lists": [...]}.
 * hasMore is 1 while more pages follow.
 */
public class YYHotPlaylists {
    private int hasMore;
    private List<YYPlaylistDetail.InfosBean> song_lists;

    public int getHasMore() {
        return hasMore;
    }

    public List<YYPlaylistDetail.InfosBean> getSong_lists() {
        return song_lists;
    }
}
