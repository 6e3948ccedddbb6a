/*
 * T is the payload type under data. Only message and data have fields here, so no other envelope
 * key is kept when an answer is read.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * The backend's envelope: {"code": 0, "message": "...", "data": ...}. data is null when the
 * request failed; message then says why.
 */
public class BaseResponse<T> {
    private String message;
    private T data;

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
