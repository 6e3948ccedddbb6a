/*
 * Part of the stub server (see StubServer): the catalogue it serves, read from
 * stubs/data/catalogue.json (songs, backend song lists, YouTube-style playlists and channels,
 * artists, hot keywords, remote config and KV values), with the JSON shapes the app's models read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    static final class Song {
        String id;
        String title;
        String artist;
        String lyrics;
    }

    /**
     * A backend song list (album, chart, topic, MP3 genre, artist list) or a YouTube playlist.
     */
    static final class SongList {
        String id;
        String name;
        String description;
        boolean mp3;
        boolean youtube;
        List<Song> songs = new ArrayList<>();
    }

    static final class Channel {
        String id;
        String name;
        String description;
        List<Song> songs = new ArrayList<>();
    }

    final Map<String, Song> songs = new LinkedHashMap<>();
    final Map<String, SongList> songLists = new LinkedHashMap<>();
    final Map<String, SongList> ytPlaylists = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final JsonObject root;

    private Catalogue(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("songs")) {
            JsonObject o = e.getAsJsonObject();
            Song song = new Song();
            song.id = Json.str(o, "id");
            song.title = Json.str(o, "title");
            song.artist = Json.str(o, "artist");
            String lyrics = Json.str(o, "lyrics");
            song.lyrics = lyrics == null ? "" : lyrics;
            songs.put(song.id, song);
        }
        for (JsonElement e : root.getAsJsonArray("albums")) {
            SongList list = songList(e.getAsJsonObject());
            songLists.put(list.id, list);
        }
        for (JsonElement e : root.getAsJsonArray("ytPlaylists")) {
            SongList list = songList(e.getAsJsonObject());
            list.youtube = true;
            list.description = Json.str(e.getAsJsonObject(), "uploader");
            ytPlaylists.put(list.id, list);
        }
        for (JsonElement e : root.getAsJsonArray("ytChannels")) {
            JsonObject o = e.getAsJsonObject();
            Channel channel = new Channel();
            channel.id = Json.str(o, "id");
            channel.name = Json.str(o, "name");
            channel.description = Json.str(o, "description");
            channel.songs = songsOf(o);
            channels.put(channel.id, channel);
        }
    }

    static Catalogue load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Catalogue(Json.parseObject(text));
    }

    private SongList songList(JsonObject o) {
        SongList list = new SongList();
        list.id = Json.str(o, "id");
        list.name = Json.str(o, "name");
        list.description = Json.str(o, "description");
        list.mp3 = o.has("mp3") && o.get("mp3").getAsBoolean();
        list.songs = songsOf(o);
        return list;
    }

    /**
     * The songs named in "songs", or all songs of "artist".
     */
    private List<Song> songsOf(JsonObject o) {
        List<Song> result = new ArrayList<>();
        String artist = Json.str(o, "artist");
        if (artist != null) {
            for (Song song : songs.values()) {
                if (artist.equals(song.artist)) {
                    result.add(song);
                }
            }
        } else {
            for (JsonElement id : o.getAsJsonArray("songs")) {
                Song song = songs.get(id.getAsString());
                if (song != null) {
                    result.add(song);
                }
            }
        }
        return result;
    }

    List<String> strings(String key) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            result.add(e.getAsString());
        }
        return result;
    }

    // ---- search and paging

    /**
     * The items whose text holds at least one word of the query, those holding the most words
     * first (catalogue order among equals). An empty query matches everything.
     */
    static <T> List<T> search(List<T> items, List<String> texts, String query) {
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Integer> scores = new ArrayList<>();
        List<T> matched = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String text = texts.get(i).toLowerCase(Locale.ROOT);
            int score = 0;
            for (String word : words) {
                if (!word.isEmpty() && text.contains(word)) {
                    score++;
                }
            }
            if (score > 0 || words.length == 0 || words[0].isEmpty()) {
                matched.add(items.get(i));
                scores.add(score);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < matched.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, (a, b) -> scores.get(b) - scores.get(a));
        List<T> result = new ArrayList<>();
        for (int i : order) {
            result.add(matched.get(i));
        }
        return result;
    }

    List<Song> searchSongs(String query) {
        List<Song> all = new ArrayList<>(songs.values());
        List<String> texts = new ArrayList<>();
        for (Song song : all) {
            texts.add(song.title + " " + song.artist);
        }
        return search(all, texts, query);
    }

    /**
     * Page pageNo (from 0; a negative page counts as 0) of count items.
     */
    static <T> List<T> page(List<T> all, int pageNo, int count) {
        int from = Math.max(pageNo, 0) * Math.max(count, 0);
        if (from >= all.size() || count <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    static boolean hasMore(List<?> all, int pageNo, int count) {
        return count > 0 && (Math.max(pageNo, 0) + 1) * (long) count < all.size();
    }

    // ---- URLs and JSON shapes

    static String coverUrl(String host, String key) {
        return host + "/files/cover/" + key + ".png";
    }

    static String mp3Url(String host, String songId) {
        return host + "/files/mp3/" + songId + ".mp3";
    }

    /**
     * Album.Song; downloadUrl only for MP3 lists.
     */
    static JsonObject albumSong(String host, Song song, boolean mp3) {
        String cover = coverUrl(host, song.id);
        JsonObject o = Json.obj("sid", song.id, "title", song.title, "channelTitle", song.artist,
                "description", song.title + " by " + song.artist, "coverUrl", cover,
                "medium", Json.obj("url", cover), "high", Json.obj("url", cover));
        if (mp3) {
            o.addProperty("downloadUrl", mp3Url(host, song.id));
        }
        return o;
    }

    static JsonObject infos(String host, String id, String name, int songNum) {
        return Json.obj("id", id, "name", name, "coverUrl", coverUrl(host, id), "songNum", songNum);
    }

    /**
     * Album.AlbumData: page pageNo of count songs of the list.
     */
    static JsonObject albumData(String host, String id, String name, List<Song> songs, boolean mp3,
                                int pageNo, int count) {
        JsonArray array = new JsonArray();
        for (Song song : page(songs, pageNo, count)) {
            array.add(albumSong(host, song, mp3));
        }
        return Json.obj("hasMore", hasMore(songs, pageNo, count) ? 1 : 0,
                "infos", infos(host, id, name, songs.size()), "songs", array);
    }

    static JsonObject albumData(String host, SongList list, int pageNo, int count) {
        return albumData(host, list.id, list.name, list.songs, list.mp3, pageNo, count);
    }

    /**
     * YYPlaylistDetail.InfosBean / BackEndPlaylist.Collection: source 0 for a backend song list,
     * 1 for a YouTube playlist.
     */
    static JsonObject listSummary(String host, SongList list) {
        return Json.obj("source", list.youtube ? 1 : 0, "id", list.id, "name", list.name,
                "description", list.description, "coverUrl", coverUrl(host, list.id),
                "songNum", list.songs.size());
    }

    SongList anyList(String id) {
        SongList list = songLists.get(id);
        return list != null ? list : ytPlaylists.get(id);
    }
}
