/*
 * Holds the cached user's identity, device id, playlist ids and playlist version as a plain
 * object. It has no Room annotation. One constructor creates a new user with a random UUID from a
 * name. The other copies a UserInfo's id, name, icon, favorite-playlist id and playlist version.
 * Both read the device id from the app instance.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;

import java.util.UUID;

/**
 * 缓存用户
 */
public class UserEntity {

    private String uid;                      // 唯一性识别单元

    private String name;                    // 用户名称

    private String profileUrl;            // 头像

    /**
     * Always taken from BasicApp when an instance is built.
     */
    private String deviceId;

    /**
     * Neither constructor sets the default or the history playlist id, so both stay null until
     * their setters are called.
     */
    private String playlistId_default;       // 默认歌单

    private String playlistId_favorite;        // 收藏歌单

    private String playlistId_history;        // 历史

    private int playlistVer;                           // 歌单版本

    /**
     * A user created from a name alone gets a random uid and keeps a null profile URL and null
     * playlist ids.
     */
    public UserEntity(String name){
        this.uid = UUID.randomUUID().toString();
        this.name = name;
        this.deviceId = BasicApp.getInstance().getAppDeviceId();
    }

    /**
     * The uid comes from the UserInfo id rather than a new UUID. Only the favorite playlist id and
     * the playlist version are copied from it.
     */
    public UserEntity(UserInfo infosBean) {
        this.uid = infosBean.getId();
        this.name = infosBean.getName();
        this.profileUrl = infosBean.getIconUrl();
        this.playlistId_favorite = infosBean.getFavoriteMusic();
        this.playlistVer = infosBean.getPlaylistVer();
        this.deviceId = BasicApp.getInstance().getAppDeviceId();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlaylistId_default() {
        return playlistId_default;
    }

    public void setPlaylistId_default(String playlistId_default) {
        this.playlistId_default = playlistId_default;
    }

    public String getPlaylistId_favorite() {
        return playlistId_favorite;
    }

    public void setPlaylistId_favorite(String playlistId_favorite) {
        this.playlistId_favorite = playlistId_favorite;
    }

    public String getPlaylistId_history() {
        return playlistId_history;
    }

    public void setPlaylistId_history(String playlistId_history) {
        this.playlistId_history = playlistId_history;
    }

    public int getPlaylistVer() {
        return playlistVer;
    }

    public void setPlaylistVer(int playlistVer) {
        this.playlistVer = playlistVer;
    }

}
