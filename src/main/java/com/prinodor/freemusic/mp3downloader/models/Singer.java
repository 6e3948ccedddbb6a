/*
 * One page of the artist list: has_more says whether another page can be requested, and artists
 * holds this page's entries.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * A page of artists: {"has_more": true, "artists": [...]} (the data of the artists response).
 * Callers read the public fields directly.
 */
public class Singer {
    public boolean has_more;
    public List<Artist> artists;

    /**
     * defaultAlbum is the id of the artist's song list, opened as an album.
     */
    public static class Artist {
        public String name;
        public String cover;
        public String defaultAlbum;
    }
}
