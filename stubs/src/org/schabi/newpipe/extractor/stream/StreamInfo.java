/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.stream.StreamInfo):
 * a video's thumbnail and its audio and video streams, read from the stub server's JSON answer to
 * the watch URL: {"thumbnailUrl": "...", "audioStreams": [{"url", "format", "averageBitrate"}],
 * "videoStreams": [{"url", "format", "resolution"}]} (format: a MediaFormat constant's name).
 */
package org.schabi.newpipe.extractor.stream;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.StubJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the thumbnail and streams from one stub server answer, while the library's StreamInfo
 * also holds title, uploader, duration and many other extracted fields.
 */
public class StreamInfo {
    private final String thumbnailUrl;
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    private StreamInfo(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Reads the video at a watch URL (https://www.youtube.com/watch?v=ID).
     */
    public static StreamInfo getInfo(String url) throws IOException, ExtractionException {
        JsonObject json = StubJson.fetch(url);
        StreamInfo info = new StreamInfo(json.getString("thumbnailUrl"));
        JsonArray audio = json.getArray("audioStreams", new JsonArray());
        for (int i = 0; i < audio.size(); i++) {
            JsonObject stream = audio.getObject(i);
            info.audioStreams.add(new AudioStream(stream.getString("url"), format(stream),
                    stream.getInt("averageBitrate", -1)));
        }
        JsonArray video = json.getArray("videoStreams", new JsonArray());
        for (int i = 0; i < video.size(); i++) {
            JsonObject stream = video.getObject(i);
            info.videoStreams.add(new VideoStream(stream.getString("url"), format(stream),
                    stream.getString("resolution")));
        }
        return info;
    }

    private static MediaFormat format(JsonObject stream) throws ParsingException {
        try {
            return MediaFormat.valueOf(stream.getString("format"));
        } catch (RuntimeException e) {
            throw new ParsingException("Unknown stream format: " + stream.getString("format"), e);
        }
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
