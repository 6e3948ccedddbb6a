/*
 * The same one-string shape serves both directions, so data holds a key after saving and stored
 * text after reading.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * Answer of the storage endpoint: {"data": "..."}. Saving gives the key (match code) the data is
 * kept under; reading by key gives the stored text.
 */
public class StorageData {
    private String data;

    public String getData() {
        return data;
    }
}
