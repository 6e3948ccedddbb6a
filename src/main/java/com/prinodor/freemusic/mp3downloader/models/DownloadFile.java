/*
 * Describes one selectable stream of a song. It is filled field by field through setters,
 * isChecked marks whether it is picked, and compareTo orders a list of choices for display.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * One download choice of a song: an audio stream (resolution is its bitrate in kbps) or a video
 * stream (resolution is its height, e.g. 720). size is display text such as "3.0M", null until
 * the size is known.
 */
public class DownloadFile implements Comparable<DownloadFile> {
    private String id;
    private String title;
    private String author;
    private String coverUrl_default;
    private String coverUrl_large;
    private String suffix;
    private String streamUrl;
    /**
     * compareTo only compares this value between choices of the same kind, so kbps and pixel
     * heights are never weighed against each other.
     */
    private int resolution;
    private boolean isVideo;
    /**
     * Selection state kept on the model itself; false for a newly built choice.
     */
    private boolean isChecked;
    private String size;

    public DownloadFile() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverUrl_default(String coverUrl_default) {
        this.coverUrl_default = coverUrl_default;
    }

    public void setCoverUrl_large(String coverUrl_large) {
        this.coverUrl_large = coverUrl_large;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Audio choices come before video choices, and within each kind the higher bitrate or
     * resolution comes first, so the first choice after sorting is the best audio stream.
     */
    @Override
    public int compareTo(DownloadFile o) {
        // Kind decides first: an audio choice sorts before any video choice, whatever its numbers.
        if (isVideo != o.isVideo) {
            return isVideo ? 1 : -1;
        }
        // The arguments are reversed to give descending order: audio at 160 and 128 kbps sorts as
        // 160, then 128, and equal values return 0. Integer.compare avoids the overflow that
        // subtraction could give.
        return Integer.compare(o.resolution, resolution);
    }
}
