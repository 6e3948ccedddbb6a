/*
 * Built empty, filled one field at a time through setters, then turned into the registration body
 * by toJson; the class has no getters.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

/**
 * The body of the guest registration: the device and the app version.
 */
public class SystemInfo {
    private String id;              // 设备ID
    private String lang;
    private String manufacturer;
    private String model;
    private String sysVer;
    private String timeZone;
    private String appVer;
    /**
     * Both version fields are strings, so a numeric code goes out quoted in the JSON.
     */
    private String appVerCode;

    public SystemInfo() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setAppVerCode(String appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String toJson() {
        // Field names become the JSON keys. A setter that was never called leaves its field null,
        // and Gson omits null fields by default, so that key is missing from the body.
        return new Gson().toJson(this);
    }
}
