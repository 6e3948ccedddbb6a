/*
 * Part of the stub server (see StubServer): stands in for the app's backend, the endpoints of
 * api/APIService under RetrofitClient.BASE_URL (/api/...) and the absolute ones in
 * db/DataRepository (/app/v2/kv/<key>, /app/user/<id>, /lyrics/<id>, /lyric/feedback/<id>,
 * /ytvideo/<id>, /storage). Registered devices, users, their playlists and collections, stored
 * export data, feedback and events are kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Catalogue.Song;
import stubserver.Catalogue.SongList;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Backend {

    static final class User {
        String id;
        String name;
        String favoriteMusic;
        /**
         * BackEndPlaylist.Data: playlistVer, collections, playlists (favourites among them).
         */
        JsonObject data = Json.obj("playlistVer", 0, "collections", new JsonArray(), "playlists", new JsonArray());
    }

    private final Catalogue mCatalogue;
    private int mSeq = 0;
    /** device id to its current user id (set by register and Google sign-in) */
    private final Map<String, String> mDevices = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, String> mGoogleUsers = new HashMap<>();
    private final Map<String, String> mStorage = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    final List<String> lyricFeedback = new ArrayList<>();

    Backend(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    synchronized Resp handle(Req req) {
        String p = req.path;
        String h = req.host;
        boolean get = req.method.equals("GET") || req.method.equals("HEAD");
        boolean post = req.method.equals("POST");
        boolean delete = req.method.equals("DELETE");
        // account and config
        if (post && p.equals("/api/register")) return register(req);
        if (get && p.equals("/api/YYMusicConfig")) return remoteConfig(req);
        if (get && p.startsWith("/app/v2/kv/")) return keyValue(p.substring("/app/v2/kv/".length()));
        if (get && p.startsWith("/app/user/")) return userInfo(h, p.substring("/app/user/".length()));
        if (get && p.equals("/api/login/google")) return googleLogin(req);
        // catalogue
        if (get && p.equals("/api/v2/mp3")) return mp3(req, "");
        if (get && p.equals("/api/v2/mp3/search")) return mp3(req, req.param("query", ""));
        if (get && p.equals("/api/v2/artists")) return artists(req);
        if (get && p.equals("/api/v2/artists/search")) return artistsSearch(req);
        if (get && p.equals("/api/v2/audio_playlists/genres")) return genres(req);
        if (get && p.equals("/api/v2/playlists")) return songList(req);
        if (get && p.equals("/api/v2/topic_playlist")) return topic(req);
        if (get && p.equals("/api/v2/other_playlists")) return otherPlaylists(h);
        if (get && p.equals("/api/v2/rank_playlists")) return rankPlaylists(req);
        if (get && p.equals("/api/v2/hot_playlists")) return hotPlaylists(req);
        if (get && p.equals("/api/v2/keywords")) return Resp.json(Json.obj("data", mCatalogue.strings("keywords")));
        // user data
        if (get && p.equals("/api/v2/my_playlists")) return myPlaylists(req);
        if (post && p.equals("/api/v2/my_playlists")) return uploadPlaylists(req);
        if ((post || delete) && p.equals("/api/v2/my_playlist")) return playlist(req, post);
        if ((post || delete) && p.equals("/api/v2/my_playlist/song")) return playlistSong(req, post);
        if ((post || delete) && p.equals("/api/v2/collection")) return collection(req, post);
        if (post && p.equals("/api/v2/feedback")) {
            feedback.add(req.bodyText());
            return ok("data", "Thanks for your feedback");
        }
        if (post && p.equals("/api/event_statistics")) {
            events.add(req.bodyText());
            return ok();
        }
        if (get && p.startsWith("/lyrics/")) return lyrics(p.substring("/lyrics/".length()));
        if (post && p.startsWith("/lyric/feedback/")) {
            lyricFeedback.add(p.substring("/lyric/feedback/".length()));
            return ok();
        }
        if (get && p.startsWith("/ytvideo/")) return ytVideo(h, p.substring("/ytvideo/".length()));
        if (post && p.equals("/storage")) return saveStorage(req);
        if (get && p.equals("/storage")) return Resp.json(Json.obj("data", mStorage.getOrDefault(req.param("key", ""), "")));
        return null;
    }

    private static Resp ok(Object... more) {
        Object[] pairs = new Object[4 + more.length];
        pairs[0] = "code";
        pairs[1] = 0;
        pairs[2] = "message";
        pairs[3] = "ok";
        System.arraycopy(more, 0, pairs, 4, more.length);
        return Resp.json(Json.obj(pairs));
    }

    // ---- account and config

    /**
     * A new guest user (id and favourites playlist id) for every call; the device sending it
     * becomes known to YYMusicConfig.
     */
    private Resp register(Req req) {
        JsonObject info = Json.parseObject(req.bodyText());
        String deviceId = Json.str(info, "id");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = req.header("deviceId");
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return Resp.json(400, Json.obj("code", 1, "message", "no device id", "data", null));
        }
        User user = newUser("guest-", "Guest");
        mDevices.put(deviceId, user.id);
        return ok("data", userJson(req.host, user));
    }

    private User newUser(String prefix, String name) {
        User user = new User();
        mSeq++;
        user.id = prefix + mSeq;
        user.name = name + " " + mSeq;
        user.favoriteMusic = "fav-" + user.id;
        mUsers.put(user.id, user);
        return user;
    }

    private static JsonObject userJson(String host, User user) {
        return Json.obj("id", user.id, "name", user.name, "iconUrl", Catalogue.coverUrl(host, user.id),
                "favoriteMusic", user.favoriteMusic, "playlistVer", user.data.get("playlistVer").getAsInt());
    }

    /**
     * The remote config for a registered device; code 1 "设备未注册" for a device it doesn't know.
     */
    private Resp remoteConfig(Req req) {
        String deviceId = req.param("deviceId", "");
        if (!mDevices.containsKey(deviceId)) {
            return Resp.json(Json.obj("code", 1, "message", "设备未注册", "data", null));
        }
        JsonObject config = mCatalogue.root.getAsJsonObject("config").deepCopy();
        config.addProperty("code", 0);
        return ok("data", config);
    }

    private Resp keyValue(String key) {
        JsonObject kv = mCatalogue.root.getAsJsonObject("kv");
        return kv.has(key) ? Resp.json(kv.get(key)) : Resp.notFound("key " + key);
    }

    private Resp userInfo(String host, String id) {
        User user = mUsers.get(id);
        if (user == null) {
            return Resp.json(Json.obj("code", 1, "message", "user not found", "data", null));
        }
        return ok("data", userJson(host, user));
    }

    /**
     * Any token signs in: the same token gives the same user, a new one a new user.
     */
    private Resp googleLogin(Req req) {
        String token = req.param("token", "");
        if (token.isEmpty()) {
            return Resp.json(Json.obj("code", 1, "message", "no token", "data", null));
        }
        String id = mGoogleUsers.get(token);
        User user = id == null ? null : mUsers.get(id);
        if (user == null) {
            user = newUser("google-", "Google User");
            mGoogleUsers.put(token, user.id);
        }
        String deviceId = req.param("deviceId", "");
        if (!deviceId.isEmpty()) {
            mDevices.put(deviceId, user.id);
        }
        return ok("data", userJson(req.host, user));
    }

    // ---- catalogue

    /**
     * All songs as free MP3s, or those matching the query; paged by page_no and page_count.
     */
    private Resp mp3(Req req, String query) {
        List<Song> songs = mCatalogue.searchSongs(query);
        String id = query.isEmpty() ? "mp3" : "mp3-search";
        String name = query.isEmpty() ? "Free MP3" : query;
        return ok("data", Catalogue.albumData(req.host, id, name, songs, true,
                req.intParam("page_no", 0), req.intParam("page_count", 20)));
    }

    private JsonArray artistsJson(String host, List<JsonObject> artists) {
        JsonArray array = new JsonArray();
        for (JsonObject artist : artists) {
            array.add(Json.obj("name", Json.str(artist, "name"),
                    "cover", Catalogue.coverUrl(host, Json.str(artist, "defaultAlbum")),
                    "defaultAlbum", Json.str(artist, "defaultAlbum")));
        }
        return array;
    }

    private List<JsonObject> allArtists() {
        List<JsonObject> artists = new ArrayList<>();
        for (JsonElement e : mCatalogue.root.getAsJsonArray("artists")) {
            artists.add(e.getAsJsonObject());
        }
        return artists;
    }

    private Resp artists(Req req) {
        List<JsonObject> all = allArtists();
        int pageNo = req.intParam("page_no", 0);
        int count = req.intParam("page_count", 20);
        return ok("data", Json.obj("has_more", Catalogue.hasMore(all, pageNo, count),
                "artists", artistsJson(req.host, Catalogue.page(all, pageNo, count))));
    }

    private Resp artistsSearch(Req req) {
        List<JsonObject> all = allArtists();
        List<String> names = new ArrayList<>();
        for (JsonObject artist : all) {
            names.add(Json.str(artist, "name"));
        }
        return ok("data", artistsJson(req.host, Catalogue.search(all, names, req.param("query", ""))));
    }

    /**
     * The MP3 genre lists, each with its first songCount songs.
     */
    private Resp genres(Req req) {
        JsonArray array = new JsonArray();
        for (String id : mCatalogue.strings("mp3Genres")) {
            array.add(Catalogue.albumData(req.host, mCatalogue.songLists.get(id), 0, req.intParam("songCount", 10)));
        }
        return Resp.json(Json.obj("data", array));
    }

    private Resp songList(Req req) {
        SongList list = mCatalogue.songLists.get(req.param("song_list_id", ""));
        if (list == null) {
            return Resp.json(Json.obj("code", 1, "message", "song list not found", "data", null));
        }
        return ok("data", Catalogue.albumData(req.host, list,
                req.intParam("page_no", 0), req.intParam("page_count", 20)));
    }

    private Resp topic(Req req) {
        SongList list = mCatalogue.songLists.get(mCatalogue.root.get("topicList").getAsString());
        return ok("data", Catalogue.albumData(req.host, list, 0, req.intParam("songCount", 10)));
    }

    private Resp otherPlaylists(String host) {
        JsonArray slides = new JsonArray();
        for (JsonElement e : mCatalogue.root.getAsJsonArray("slideshow")) {
            JsonObject slide = e.getAsJsonObject().deepCopy();
            slide.addProperty("imgUrl", Catalogue.coverUrl(host, "slide-" + slides.size()));
            slides.add(slide);
        }
        JsonObject data = Json.obj("slideshowVOs", slides);
        JsonObject homeLists = mCatalogue.root.getAsJsonObject("homeLists");
        for (String key : homeLists.keySet()) {
            SongList list = mCatalogue.songLists.get(homeLists.get(key).getAsString());
            data.add(key, Json.obj("id", list.id, "name", list.name, "coverUrl", Catalogue.coverUrl(host, list.id)));
        }
        return ok("data", data);
    }

    /**
     * The charts, page_no/page_count of them (page_no -1, as the app sends, counts as the first
     * page), each with all its songs.
     */
    private Resp rankPlaylists(Req req) {
        List<String> ids = Catalogue.page(mCatalogue.strings("rankLists"),
                req.intParam("page_no", 0), req.intParam("page_count", 20));
        JsonArray array = new JsonArray();
        for (String id : ids) {
            SongList list = mCatalogue.songLists.get(id);
            array.add(Catalogue.albumData(req.host, list, 0, list.songs.size()));
        }
        return ok("data", Json.obj("songListVos", array));
    }

    private Resp hotPlaylists(Req req) {
        List<String> all = mCatalogue.strings("hotPlaylists");
        int pageNo = req.intParam("page_no", 0);
        int count = req.intParam("page_count", 20);
        JsonArray array = new JsonArray();
        for (String id : Catalogue.page(all, pageNo, count)) {
            array.add(Catalogue.listSummary(req.host, mCatalogue.anyList(id)));
        }
        return ok("data", Json.obj("hasMore", Catalogue.hasMore(all, pageNo, count) ? 1 : 0, "song_lists", array));
    }

    // ---- user data

    private User user(Req req) {
        return mUsers.get(req.param("user_id", ""));
    }

    private static Resp noUser() {
        return Resp.json(404, Json.obj("code", 1, "message", "user not found", "data", null));
    }

    private static void bumpVersion(User user) {
        user.data.addProperty("playlistVer", user.data.get("playlistVer").getAsInt() + 1);
    }

    private Resp myPlaylists(Req req) {
        User user = user(req);
        if (user == null) {
            return Resp.json(Json.obj("code", 1, "message", "user not found", "data", null));
        }
        return ok("data", user.data);
    }

    /**
     * Keeps the uploaded playlists as the user's. The body names no user: it is the user whose
     * favourites playlist it holds, else the current user of the sending device.
     */
    private Resp uploadPlaylists(Req req) {
        JsonObject data = Json.parseObject(req.bodyText());
        if (data == null) {
            return Resp.json(400, Json.obj("code", 1, "message", "bad body"));
        }
        User user = null;
        if (data.has("playlists") && data.get("playlists").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("playlists")) {
                String id = Json.str(e.getAsJsonObject(), "id");
                for (User candidate : mUsers.values()) {
                    if (candidate.favoriteMusic.equals(id)) {
                        user = candidate;
                    }
                }
            }
        }
        if (user == null) {
            user = mUsers.get(mDevices.getOrDefault(String.valueOf(req.header("deviceId")), ""));
        }
        if (user == null) {
            return noUser();
        }
        JsonObject stored = Json.obj("playlistVer", data.has("playlistVer") ? data.get("playlistVer").getAsInt() : 0,
                "collections", data.has("collections") ? data.get("collections") : new JsonArray(),
                "playlists", data.has("playlists") ? data.get("playlists") : new JsonArray());
        user.data = stored;
        return ok();
    }

    private static JsonObject findById(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (id.equals(Json.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray without(JsonArray array, String key, String id) {
        JsonArray result = new JsonArray();
        for (JsonElement e : array) {
            if (!id.equals(Json.str(e.getAsJsonObject(), key))) {
                result.add(e);
            }
        }
        return result;
    }

    private static JsonArray prepend(JsonElement first, JsonArray array) {
        JsonArray result = new JsonArray();
        result.add(first);
        result.addAll(array);
        return result;
    }

    /**
     * POST creates an empty playlist (song_list_id, or a new id; name); DELETE removes one.
     */
    private Resp playlist(Req req, boolean create) {
        User user = user(req);
        if (user == null) {
            return noUser();
        }
        JsonArray playlists = user.data.getAsJsonArray("playlists");
        String id = req.param("song_list_id", "");
        if (create) {
            if (id.isEmpty()) {
                mSeq++;
                id = "pl-" + mSeq;
            }
            if (findById(playlists, id) == null) {
                user.data.add("playlists", prepend(Json.obj("id", id, "name", req.param("name", ""),
                        "description", "", "coverUrl", "", "songs", new JsonArray()), playlists));
                bumpVersion(user);
            }
            return ok("data", Json.obj("id", id));
        }
        user.data.add("playlists", without(playlists, "id", id));
        bumpVersion(user);
        return ok();
    }

    /**
     * Adds a song first in a playlist (created if missing) or removes it.
     */
    private Resp playlistSong(Req req, boolean add) {
        User user = user(req);
        if (user == null) {
            return noUser();
        }
        String listId = req.param("song_list_id", "");
        String songId = req.param("song_id", "");
        JsonObject playlist = findById(user.data.getAsJsonArray("playlists"), listId);
        if (add) {
            if (playlist == null) {
                playlist = Json.obj("id", listId, "name", listId.equals(user.favoriteMusic) ? "Favorites" : "",
                        "description", "", "coverUrl", "", "songs", new JsonArray());
                user.data.add("playlists", prepend(playlist, user.data.getAsJsonArray("playlists")));
            }
            JsonArray songs = without(playlist.getAsJsonArray("songs"), "sid", songId);
            Song song = mCatalogue.songs.get(songId);
            JsonObject entry = song == null ? Json.obj("sid", songId)
                    : Json.obj("sid", song.id, "title", song.title, "channelTitle", song.artist,
                    "coverUrl", Catalogue.coverUrl(req.host, song.id));
            playlist.add("songs", prepend(entry, songs));
            playlist.addProperty("coverUrl", Json.str(entry, "coverUrl"));
        } else if (playlist != null) {
            playlist.add("songs", without(playlist.getAsJsonArray("songs"), "sid", songId));
        }
        bumpVersion(user);
        return ok();
    }

    /**
     * Collects a backend song list or a YouTube playlist (first in the list) or drops it.
     */
    private Resp collection(Req req, boolean add) {
        User user = user(req);
        if (user == null) {
            return noUser();
        }
        String id = req.param("song_list_id", "");
        JsonArray collections = without(user.data.getAsJsonArray("collections"), "id", id);
        if (add) {
            SongList list = mCatalogue.anyList(id);
            JsonObject entry = list != null ? Catalogue.listSummary(req.host, list)
                    : Json.obj("source", 1, "id", id, "name", "", "description", "", "coverUrl", "", "songNum", 0);
            collections = prepend(entry, collections);
        }
        user.data.add("collections", collections);
        bumpVersion(user);
        return ok();
    }

    // ---- lyrics, shared videos, storage

    private Resp lyrics(String videoId) {
        Song song = mCatalogue.songs.get(videoId);
        return song == null ? Resp.notFound("song " + videoId) : Resp.text(200, "text/plain", song.lyrics);
    }

    private Resp ytVideo(String host, String videoId) {
        Song song = mCatalogue.songs.get(videoId);
        if (song == null) {
            return Resp.notFound("video " + videoId);
        }
        return Resp.json(Json.obj("data", Json.obj("id", song.id, "title", song.title,
                "owner", song.artist, "cover", Catalogue.coverUrl(host, song.id))));
    }

    /**
     * Keeps the body under a new match code: 8 hex digits of the body's digest and a sequence
     * number.
     */
    private Resp saveStorage(Req req) {
        String text = req.bodyText();
        mSeq++;
        String code;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((mSeq + ":" + text).getBytes(StandardCharsets.UTF_8));
            code = String.format("%02X%02X%02X%02X", hash[0], hash[1], hash[2], hash[3]);
        } catch (NoSuchAlgorithmException e) {
            code = String.format("%08X", mSeq);
        }
        mStorage.put(code, text);
        return Resp.json(Json.obj("data", code));
    }
}
