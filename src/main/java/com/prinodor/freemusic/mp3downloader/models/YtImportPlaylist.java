/*
 * Plain public-field classes that mirror a nested playlist-grid payload. Each item wraps a grid
 * renderer with the playlist id, title text runs, badges carrying icon types, a thumbnail list and
 * a short video-count text. There is no logic; every field is read directly.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

public class YtImportPlaylist {

    public List<Items> items;
    public static class Items {
        public GridPlaylistRenderer gridPlaylistRenderer;
    }
    /**
     * Holds one playlist in the grid. The video count is a preformatted string in simpleText, not
     * a number.
     */
    public static class GridPlaylistRenderer {
        public String playlistId;
        public Title title;
        public List<Badge> badges;
        public ThumbnailRenderer thumbnailRenderer;
        public VideoCountShortText videoCountShortText;
    }
    public static class ThumbnailRenderer {
        public PlaylistVideoThumbnailRenderer playlistVideoThumbnailRenderer;
    }
    public static class Badge {
        public MetadataBadgeRenderer metadataBadgeRenderer;
    }
    public static class Runs {
        public String text;
    }
    /**
     * The title arrives split into runs, each with its own text, rather than as one string.
     */
    public static class Title {
        public List<Runs> runs;
    }
    public static class VideoCountShortText {
        public String simpleText;
    }

    public static class PlaylistVideoThumbnailRenderer {
        public Thumbnail thumbnail;
    }
    public static class Thumbnail {
        public List<Thumbnails> thumbnails;
    }
    /**
     * One size variant of a thumbnail, with the image URL and its width and height.
     */
    public static class Thumbnails {
        public String url;
        public int width;
        public int height;
    }
    public static class MetadataBadgeRenderer {
        public Icon icon;
    }
    public static class Icon {
        public String iconType;
    }

}
