/*
 * Read-only tree for the home page answer: the wrapper's data holds the banner list and three
 * shortcut song lists. The three shortcut types are empty subclasses of SongList, so each has just
 * id, name and coverUrl and can be passed wherever a SongList is expected.
 */
package com.prinodor.freemusic.mp3downloader.models;

import java.util.List;

/**
 * The home page's banner and shortcut playlists: {"data": {"slideshowVOs": [...],
 * "hotSongList": {...}, "weekTopList": {...}, "newSongList": {...}}}.
 */
public class OtherPlaylist {
    private OtherPlaylistData data;

    public OtherPlaylistData getData() {
        return data;
    }

    public static class OtherPlaylistData {
        /**
         * Null when the key is absent, which is a different case from an empty banner list.
         */
        private List<Slideshow> slideshowVOs;
        private HotSongList hotSongList;
        private WeekTopList weekTopList;
        private NewSongList newSongList;

        public List<Slideshow> getSlideshowVOs() {
            return slideshowVOs;
        }

        public HotSongList getHotSongList() {
            return hotSongList;
        }

        public WeekTopList getWeekTopList() {
            return weekTopList;
        }

        public NewSongList getNewSongList() {
            return newSongList;
        }
    }

    /**
     * A banner. type 0: extraData is a video id to play; type 3: extraData is a URI to open.
     */
    public static class Slideshow {
        private String title;
        private String imgUrl;
        /**
         * A plain int with no check here, so values other than the two described can arrive and
         * must be handled by the reader.
         */
        private int type;
        private String extraData;

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getType() {
            return type;
        }

        public String getExtraData() {
            return extraData;
        }
    }

    /**
     * A home shortcut's song list (hot songs, weekly top, new songs).
     */
    public static class SongList {
        /**
         * The id of the song list a shortcut points to; the shortcut itself holds no songs.
         */
        private String id;
        private String name;
        private String coverUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }

    /**
     * Empty subclass with the same three fields as SongList, kept as its own type for the
     * hotSongList key.
     */
    public static class HotSongList extends SongList {
    }

    public static class WeekTopList extends SongList {
    }

    public static class NewSongList extends SongList {
    }
}
