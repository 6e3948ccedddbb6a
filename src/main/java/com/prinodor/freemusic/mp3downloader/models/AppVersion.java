/*
 * An immutable pair of the app's version name and numeric version code: the constructor sets both
 * fields, and after that the class offers only getters.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The installed app's version name and code.
 */
public class AppVersion {
    private String versionName;
    private int versionCode;

    public AppVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
