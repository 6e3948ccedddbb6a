/*
 * Models the server's copy of a user's playlists in three levels: the wrapper holds Data, Data
 * holds the version, the collected playlists and the made playlists, and each made playlist holds
 * its Song list. The wrapper has only a no-argument constructor and no setter, so its data field
 * is set only when an answer is read into it. The nested classes take every field through their
 * constructors, which is how an upload's Data is built.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * A user's playlists as the server keeps them (v2/my_playlists). GET answers {"data": Data};
 * the upload posts Data itself. playlistVer is the version of this set of playlists.
 */
public class BackEndPlaylist {
    private Data data;

    /**
     * Leaves data null, and nothing in this class assigns it later, so getData() on an instance
     * built here returns null.
     */
    public BackEndPlaylist() {

    }

    public Data getData() {
        return data;
    }

    /**
     * collections are the playlists the user collected; playlists are the ones the user made,
     * each with its songs.
     */
    public static class Data {
        /**
         * Means the same as UserInfo.getPlaylistVer(), the version of the server's playlist set;
         * it travels with the lists so an upload states which set it sends.
         */
        private int playlistVer;
        /**
         * Entries hold only a reference (source and id), display fields and a song count, never
         * the songs themselves.
         */
        private List<Collection> collections;
        /**
         * Each entry carries its full song list, so an upload sends every song of every made
         * playlist.
         */
        private List<Infos> playlists;

        public Data(int playlistVer, List<Collection> collections, List<Infos> playlists) {
            this.playlistVer = playlistVer;
            this.collections = collections;
            this.playlists = playlists;
        }

        public int getPlaylistVer() {
            return playlistVer;
        }

        public List<Collection> getCollections() {
            return collections;
        }

        public List<Infos> getPlaylists() {
            return playlists;
        }
    }

    /**
     * A collected playlist. source 0 is a backend song list; any other source is a YouTube
     * playlist.
     */
    public static class Collection {
        /**
         * Any value other than 0, including a negative one, counts as a YouTube playlist; only 0
         * selects the backend song list.
         */
        private int source;
        private String id;
        private String name;
        private String description;
        private String coverUrl;
        private int songNum;

        public Collection(int source, String id, String name, String description, String coverUrl, int songNum) {
            this.source = source;
            this.id = id;
            this.name = name;
            this.description = description;
            this.coverUrl = coverUrl;
            this.songNum = songNum;
        }

        public int getSource() {
            return source;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getSongNum() {
            return songNum;
        }
    }

    /**
     * A playlist the user made, with its songs.
     */
    public static class Infos {
        private String id;
        private String name;
        private String description;
        private String coverUrl;
        /**
         * The constructor keeps the caller's list reference rather than a copy, so later changes
         * to that list show through getSongs().
         */
        private List<Song> songs;

        public Infos(String id, String name, String description, String coverUrl, List<Song> songs) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.coverUrl = coverUrl;
            this.songs = songs;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public List<Song> getSongs() {
            return songs;
        }
    }

    /**
     * sid is the YouTube video id.
     */
    public static class Song {
        private String sid;
        /**
         * Title, channel and cover travel with each song, so a stored playlist holds what it needs
         * to list a song without a lookup per video.
         */
        private String title;
        private String channelTitle;
        private String coverUrl;

        public Song(String sid, String title, String channelTitle, String coverUrl) {
            this.sid = sid;
            this.title = title;
            this.channelTitle = channelTitle;
            this.coverUrl = coverUrl;
        }

        public String getSid() {
            return sid;
        }

        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
