/*
 * Maps the backend's song-page JSON through Gson: data holds the paging flag, the album header and
 * the songs, each song carrying its video id, download URL and YouTube thumbnails.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of songs from the backend (MP3 list, MP3 search, topic music, a playlist's songs):
 * {"data": {"hasMore": 1, "infos": {...}, "songs": [...]}}. hasMore is 1 while more pages follow.
 */
public class Album {
    /**
     * Null when the response has no "data" object.
     */
    private AlbumData data;

    public AlbumData getData() {
        return data;
    }

    /**
     * One album: its header and its songs. Also the element of the genre and ranking lists.
     */
    public static class AlbumData {
        /**
         * An int, not a boolean: 1 while more pages follow, anything else means this is the last
         * page.
         */
        private int hasMore;
        private Infos infos;
        /**
         * Null when the response omits "songs", so callers must check before iterating.
         */
        private List<Song> songs;

        public int getHasMore() {
            return hasMore;
        }

        public Infos getInfos() {
            return infos;
        }

        public List<Song> getSongs() {
            return songs;
        }
    }

    public static class Infos {
        private String id;
        private String name;
        private String coverUrl;
        /**
         * Comes from the server's header and need not match the size of the songs list in this
         * page.
         */
        private int songNum;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getSongNum() {
            return songNum;
        }
    }

    /**
     * sid is the YouTube video id. downloadUrl is set only for songs that can be downloaded as
     * MP3. The thumbnail sizes are YouTube's; any of them may be missing.
     */
    public static class Song {
        private String sid;
        private String title;
        private String channelTitle;
        private String description;
        private String coverUrl;
        private String downloadUrl;
        /**
         * The JSON key "default" is a Java keyword, so the field gets another name and the
         * annotation maps it back.
         */
        @SerializedName("default")
        private Thumbnail default_;
        private Thumbnail medium;
        private Thumbnail high;
        private Thumbnail standard;
        private Thumbnail maxres;

        public String getSid() {
            return sid;
        }

        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public String getDescription() {
            return description;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Null when the song has no "default" thumbnail, like every other size.
         */
        public Thumbnail getDefault_() {
            return default_;
        }

        public Thumbnail getMedium() {
            return medium;
        }

        public Thumbnail getHigh() {
            return high;
        }

        public Thumbnail getStandard() {
            return standard;
        }

        public Thumbnail getMaxres() {
            return maxres;
        }
    }

    /**
     * Only the url of each YouTube thumbnail is read; other keys in the JSON are ignored.
     */
    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
