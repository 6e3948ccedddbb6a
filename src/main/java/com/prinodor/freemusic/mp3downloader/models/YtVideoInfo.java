/*
 * Read-only shape of the video details answer: the wrapper's data holds id, title, owner and
 * cover, each null when its key is absent, and there are no setters.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * One YouTube video's details from the backend: {"data": {"id", "title", "owner", "cover"}}.
 */
public class YtVideoInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String title;
        private String owner;
        private String cover;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOwner() {
            return owner;
        }

        public String getCover() {
            return cover;
        }
    }
}
