/*
 * Plain holder filled field by field from a media scan row. It has public fields, a no-argument
 * constructor and a natural order on dateAdded.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * One audio or video file found by the MediaStore scan. path is a file path, or a content URI
 * under scoped storage.
 */
public class LocalMusic implements Comparable<LocalMusic> {
    public long id;
    public String name;
    public int duration;
    public long size;
    public long dateAdded;
    public String singer;
    public String albumName;
    public long albumId;
    public boolean isVideo;
    public String path;

    public LocalMusic() {

    }

    /**
     * Newest first: the file added last comes first.
     */
    @Override
    public int compareTo(LocalMusic o) {
        // The reversed arguments give descending order, so dateAdded 200 sorts before 100.
        // Long.compare avoids the overflow that subtraction could give.
        return Long.compare(o.dateAdded, dateAdded);
    }
}
