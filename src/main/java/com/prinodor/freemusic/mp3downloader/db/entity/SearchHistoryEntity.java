/*
 * An immutable Room row holding one keyword. Room builds it through the one-argument constructor,
 * whose parameter name matches the field.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One searched keyword. The keyword is the key, so a repeated search keeps a single row.
 */
@Entity
public class SearchHistoryEntity {
    @PrimaryKey
    @NonNull
    private final String keyword;

    public SearchHistoryEntity(@NonNull String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    public String getKeyword() {
        return keyword;
    }
}
