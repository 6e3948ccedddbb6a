/*
 * Wraps the ad settings read from the backend; getData returns the inner settings.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The "adConfig" key of the backend's key-value store, read with Gson: {"data": {...}}.
 */
public class AdConfig {
    /**
     * Null when the JSON has no "data" key.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * BasicApp starts with new Data(), so the defaults below apply until the server's config
     * arrives, and to any key the server leaves out.
     */
    public static class Data {
        private int adIntervalMins = 3;         // 两次开屏广告之间的分钟数
        private int adCloseHours = 24;          // 激励视频去广告的小时数
        private int adAddDownloadNum = 5;       // 激励视频增加的下载次数
        private String banner = "";
        private String interstitial = "";
        private String native_advanced = "";

        /**
         * Gson uses this public no-arg constructor, so the field initializers run and a key
         * missing from the JSON keeps its default, such as 3 minutes between ads.
         */
        public Data() {

        }

        public int getAdIntervalMins() {
            return adIntervalMins;
        }

        public int getAdCloseHours() {
            return adCloseHours;
        }

        public int getAdAddDownloadNum() {
            return adAddDownloadNum;
        }

        public String getBanner() {
            return banner;
        }

        public String getInterstitial() {
            return interstitial;
        }

        public String getNative_advanced() {
            return native_advanced;
        }
    }
}
