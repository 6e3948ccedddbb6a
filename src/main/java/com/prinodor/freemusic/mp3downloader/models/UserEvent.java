/*
 * Built empty and filled through setters. The video id is wrapped in Content, so the body nests it
 * as {"content": {"videoId": ...}}, and toJson produces that body.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.Gson;

/**
 * The body of event_statistics: which device did what ("play", "download") to which video.
 */
public class UserEvent {
    private String deviceId;
    private String name;
    private Content content;

    public UserEvent() {

    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String toJson() {
        // Fields left unset stay null and are dropped by Gson's default, so an event with no
        // content has no content key.
        return new Gson().toJson(this);
    }

    public static class Content {
        private String videoId;

        public Content() {

        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
