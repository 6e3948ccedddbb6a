/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.stream.VideoStream):
 * a video stream's address, format and resolution text (e.g. "720p").
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/**
 * It has no getResolution or getContent, which the library's VideoStream offers.
 */
public class VideoStream {
    public final String resolution;
    private final String url;
    private final MediaFormat format;

    public VideoStream(String url, MediaFormat format, String resolution) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
