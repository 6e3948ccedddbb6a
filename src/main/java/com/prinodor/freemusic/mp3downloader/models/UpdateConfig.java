/*
 * Read-only shape of the update offer: data holds the offered version and its details, with
 * getters only.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The "updateConfig" key of the backend's key-value store, read with Gson and kept on AppConfig:
 * {"data": {"versionCode": 12, "versionName": "1.2", "description": "...", "url": "..."}}.
 * The newest version on offer, what it brings and where to get it.
 */
public class UpdateConfig {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * An int, so it can be compared numerically with AppVersion.getVersionCode(); Gson leaves
         * it at 0 when the key is absent.
         */
        private int versionCode;
        private String versionName;
        private String description;
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }
}
