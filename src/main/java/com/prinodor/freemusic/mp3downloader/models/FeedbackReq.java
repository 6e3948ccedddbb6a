/*
 * A feedback submission, built in one constructor call with no setters and then turned into the
 * request body by toJson.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

/**
 * The body of POST v2/feedback: the user's suggestion and contact, with the app version, the
 * two config flags and the device.
 */
public class FeedbackReq {
    private String verName;
    /**
     * A String here, unlike the int code in AppVersion, so the JSON carries the code as a quoted
     * value.
     */
    private String verCode;
    private boolean bbEnable;
    private String contact;
    private String deviceId;
    private boolean downloadable;
    private String manufacturer;
    private String model;
    private String suggestion;
    private String sysVer;

    public FeedbackReq(String verName, String verCode, boolean bbEnable, String contact, String deviceId,
                       boolean downloadable, String manufacturer, String model, String suggestion, String sysVer) {
        this.verName = verName;
        this.verCode = verCode;
        this.bbEnable = bbEnable;
        this.contact = contact;
        this.deviceId = deviceId;
        this.downloadable = downloadable;
        this.manufacturer = manufacturer;
        this.model = model;
        this.suggestion = suggestion;
        this.sysVer = sysVer;
    }

    public String toJson() {
        // Field names become the JSON keys, so renaming a field changes the body the server
        // receives. Gson leaves null fields out by default, so an empty contact given as null is
        // simply absent.
        return new Gson().toJson(this);
    }
}
