/*
 * Read-only user record with getters only. A key missing from the answer leaves its field at the
 * Java default: null for strings and 0 for playlistVer.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * A user as the backend answers registration, Google sign-in and user lookups. favoriteMusic is
 * the id of the user's favourites playlist; playlistVer is the version of the playlists stored on
 * the server.
 */
public class UserInfo {
    private String id;
    private String name;
    private String iconUrl;
    private String favoriteMusic;
    /**
     * Means the same as BackEndPlaylist.Data's playlistVer, the version number of the server's
     * playlist set.
     */
    private int playlistVer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFavoriteMusic() {
        return favoriteMusic;
    }

    public int getPlaylistVer() {
        return playlistVer;
    }
}
