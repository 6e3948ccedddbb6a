/*
 * Only the nested item carries fields; the outer class holds none and only groups the item type.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * Holder of a backend search item, which can stand for a song (videoId) or a playlist (id).
 */
public class SearchResult {

    public static class SearchResultItem {
        /**
         * Nothing here requires exactly one of id and videoId to be set, so a caller has to test
         * both to tell a playlist from a song.
         */
        private String id;
        private String videoId;
        private String title;
        private String owner;
        private String coverUrl;

        public String getId() {
            return id;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getTitle() {
            return title;
        }

        public String getOwner() {
            return owner;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}
