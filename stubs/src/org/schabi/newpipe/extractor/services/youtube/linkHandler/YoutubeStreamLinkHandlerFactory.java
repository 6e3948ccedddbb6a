/*
 * Stand-in for the NewPipe Extractor library
 * (org.schabi.newpipe.extractor.services.youtube.linkHandler.YoutubeStreamLinkHandlerFactory):
 * only getId, which reads the video id out of a YouTube link (or a shared text holding one).
 */
package org.schabi.newpipe.extractor.services.youtube.linkHandler;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the library's factory, this stub does not extend LinkHandlerFactory and has no getUrl or
 * fromUrl.
 */
public final class YoutubeStreamLinkHandlerFactory {
    private static final YoutubeStreamLinkHandlerFactory INSTANCE = new YoutubeStreamLinkHandlerFactory();

    /**
     * The forms a video link takes: watch?v=ID (also with other parameters before v), youtu.be/ID,
     * shorts/ID, embed/ID, live/ID and v/ID. A video id is 11 characters of [A-Za-z0-9_-].
     */
    private static final Pattern ID_PATTERN = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:[^\\s#]*&)?v=|shorts/|embed/|live/|v/)"
                    + "|youtu\\.be/)([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])");

    private YoutubeStreamLinkHandlerFactory() {
    }

    public static YoutubeStreamLinkHandlerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @throws ParsingException when the text holds no YouTube video link
     */
    public String getId(String url) throws ParsingException {
        if (url != null) {
            Matcher matcher = ID_PATTERN.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new ParsingException("Not a YouTube video link: " + url);
    }
}
