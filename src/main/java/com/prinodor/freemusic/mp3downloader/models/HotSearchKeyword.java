/*
 * Holds the hot search words as a list; data is null when the answer lacks the key.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * Hot search words: {"data": ["a", "b"]}. The search screen keeps getData().toString(), "[a, b]".
 */
public class HotSearchKeyword {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
