/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.stream.StreamInfoItem):
 * one video in a list (watch URL, title, uploader, thumbnail).
 */
package org.schabi.newpipe.extractor.stream;

/**
 * Unlike the library's StreamInfoItem, it has no service id, stream type or duration, and its
 * constructor takes four strings.
 */
public class StreamInfoItem {
    private final String url;
    private final String name;
    private final String uploaderName;
    private final String thumbnailUrl;

    public StreamInfoItem(String url, String name, String uploaderName, String thumbnailUrl) {
        this.url = url;
        this.name = name;
        this.uploaderName = uploaderName;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
