/*
 * Only the nested InfosBean carries fields. Its fields mirror BackEndPlaylist.Collection, so one
 * header can be copied into the other field by field.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * Holder of a backend playlist's header.
 */
public class YYPlaylistDetail {

    /**
     * source 1 is a YouTube playlist; any other source is a backend song list.
     */
    public static class InfosBean {
        /**
         * Any value other than 1, including 0 and the default of a missing key, means a backend
         * song list.
         */
        private int source;
        private String id;
        private String name;
        private String description;
        private String coverUrl;
        /**
         * Supplied by the server rather than counted here, since the header holds no songs.
         */
        private int songNum;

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
}
