/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.stream.AudioStream):
 * an audio stream's address, format and average bitrate (kbit/s).
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/**
 * Holds only URL, format and bitrate, while the library's AudioStream also carries delivery
 * method, codec and more.
 */
public class AudioStream {
    private final String url;
    private final MediaFormat format;
    private final int averageBitrate;

    public AudioStream(String url, MediaFormat format, int averageBitrate) {
        this.url = url;
        this.format = format;
        this.averageBitrate = averageBitrate;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getAverageBitrate() {
        return averageBitrate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * What a player opens: here always the stream's URL.
     */
    public String getContent() {
        return url;
    }
}
