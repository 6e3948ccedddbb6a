/*
 * A caller walks contents and takes whichever renderer is non-null.
 * ChannelSummary.parseChannelSummary is one such reader, turning a ChannelRenderer into a summary.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * YouTube's "itemSectionRenderer" object of a search page, read with Gson. Field names are
 * YouTube's JSON keys; entries of other kinds (shelves, ads) leave all three renderers null.
 * Callers read the public fields directly and must check each level for null.
 */
public class YtSearchResult {
    public List<Content> contents;

    public YtSearchResult() {

    }

    public static class Content {
        public VideoRenderer videoRenderer;
        public PlaylistRenderer playlistRenderer;
        public ChannelRenderer channelRenderer;
    }

    public static class VideoRenderer {
        public String videoId;
        public Text title;
        public Text ownerText;
        /**
         * A single Thumbnail object whose thumbnails list holds the image sizes; ChannelSummary
         * takes the first url.
         */
        public Thumbnail thumbnail;
    }

    /**
     * videoCount arrives as a quoted number ("25"), which Gson reads into the int.
     */
    public static class PlaylistRenderer {
        public String playlistId;
        public Text title;
        public int videoCount;
        /**
         * A list of Thumbnail objects, one level deeper than the single thumbnail of videos and
         * channels, so reading a cover takes thumbnails.get(0).thumbnails.get(0).url.
         */
        public List<Thumbnail> thumbnails;
    }

    public static class ChannelRenderer {
        public String channelId;
        public Text title;
        public Thumbnail thumbnail;
        /**
         * Optional: ChannelSummary treats a null snippet or null runs as an empty description.
         */
        public Text descriptionSnippet;
    }

    /**
     * YouTube's text: either simpleText or a list of runs.
     */
    public static class Text {
        /**
         * A reader has to check both forms; ChannelSummary reads only simpleText for a title and
         * only runs for a description.
         */
        public String simpleText;
        public List<Run> runs;
    }

    public static class Run {
        public String text;
    }

    public static class Thumbnail {
        public List<ThumbnailItem> thumbnails;
    }

    public static class ThumbnailItem {
        public String url;
    }
}
