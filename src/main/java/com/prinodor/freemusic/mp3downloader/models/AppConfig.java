/*
 * Holds the remote app config as Gson fills it from the server keys: registration code, feature
 * and event flags and the ad config version. updateConfig is attached afterwards through its
 * setter.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The remote config (data of YYMusicConfig). Field names are the server's JSON keys. code 1 means
 * the device is not registered; DataRepository.getRemoteConfig builds such a config itself when
 * the server answers "设备未注册".
 */
public class AppConfig {
    /**
     * 0 unless set: Gson fills it from the JSON, and setCode sets it on a config built locally.
     */
    private int code;
    private boolean show_version_check;     // 是否检查新版本（拉取 KV 配置）
    private boolean downloadable;           // 是否允许下载
    private boolean bb_enable;
    private long ad_update;                 // 广告配置的版本号
    private boolean event_enable;           // 是否上报事件
    private boolean event_download;
    private boolean event_play;
    private UpdateConfig updateConfig;      // 由 KV "updateConfig" 填充，不来自服务端

    /**
     * Lets a config be built without server data; every flag then starts false and code 0.
     */
    public AppConfig() {

    }

    public int getCode() {
        return code;
    }

    /**
     * Used on a locally built config to mark the device as unregistered (1).
     */
    public void setCode(int code) {
        this.code = code;
    }

    public boolean isShow_version_check() {
        return show_version_check;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isBb_enable() {
        return bb_enable;
    }

    public long getAd_update() {
        return ad_update;
    }

    public boolean isEvent_enable() {
        return event_enable;
    }

    public boolean isEvent_download() {
        return event_download;
    }

    public boolean isEvent_play() {
        return event_play;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    /**
     * Filled after parsing from the separate "updateConfig" key.
     */
    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }
}
