/*
 * Read-only shape of the export config: the wrapper's data holds appList, and each AppFileConfig
 * pairs an app name with its export file name.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * The "exportMusicConfig" key of the backend's key-value store, read with Gson:
 * {"data": {"appList": [{"appName": "...", "fileName": "..."}]}}. Each entry names a sibling app
 * and the file it exports its playlists to in the download folder.
 */
public class ExportMusicConfig {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the JSON has no appList, because nothing here supplies a default.
         */
        private List<AppFileConfig> appList;

        public List<AppFileConfig> getAppList() {
            return appList;
        }
    }

    public static class AppFileConfig {
        private String appName;
        private String fileName;

        public String getAppName() {
            return appName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
