/*
 * Part of the stub server (see StubServer): stands in for YouTube. The results page
 * (/results?search_query=&sp=) and its next pages (/youtubei/v1/search?key=) carry the keys the
 * app cuts out (ytInitialData's itemSectionRenderer with video, playlist or channel renderers,
 * INNERTUBE_CONTEXT, innertubeApiKey, continuationEndpoint); the watch, playlist, channel and
 * suggestion URLs answer the stand-in NewPipe extractor's own JSON (stubs/src/org/schabi/newpipe).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import stubserver.Catalogue.Channel;
import stubserver.Catalogue.Song;
import stubserver.Catalogue.SongList;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class YouTube {
    static final String API_KEY = "stubInnertubeKey";
    /** results per search page */
    private static final int SEARCH_PAGE = 10;
    /** videos per playlist page */
    private static final int PLAYLIST_PAGE = 10;

    private final Catalogue mCatalogue;

    YouTube(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    Resp handle(Req req) {
        String p = req.path;
        if (p.equals("/results")) return results(req);
        if (p.equals("/youtubei/v1/search") && req.method.equals("POST")) return searchMore(req);
        if (p.equals("/watch")) return watch(req);
        if (p.equals("/playlist")) return playlist(req);
        if (p.startsWith("/channel/")) return channel(req, p.substring("/channel/".length()));
        if (p.equals("/complete/search")) return suggestions(req.param("q", ""));
        return null;
    }

    // ---- search

    /**
     * The kind of result the filter asks for: the app's sp values for videos (EgIQAQ),
     * playlists (EgIQAw) and channels (EgIQAg); no filter gives videos.
     */
    private static String kind(String sp) {
        // Only the start of sp is compared, after turning a leftover %3D into '=', so any value
        // that begins with neither prefix, including an unknown filter, gives video results.
        String filter = sp.replace("%3D", "=");
        if (filter.startsWith("EgIQAw")) return "playlist";
        if (filter.startsWith("EgIQAg")) return "channel";
        return "video";
    }

    /**
     * The renderers of every result for the query, best first.
     */
    private List<JsonObject> renderers(String host, String kind, String query) {
        List<JsonObject> result = new ArrayList<>();
        if (kind.equals("video")) {
            for (Song song : mCatalogue.searchSongs(query)) {
                result.add(Json.obj("videoRenderer", Json.obj("videoId", song.id,
                        "title", Json.obj("runs", runs(song.title)),
                        "ownerText", Json.obj("runs", runs(song.artist)),
                        "thumbnail", thumbnails(Catalogue.coverUrl(host, song.id)))));
            }
        } else if (kind.equals("playlist")) {
            List<SongList> lists = new ArrayList<>(mCatalogue.ytPlaylists.values());
            for (SongList list : lists) {
                result.add(Json.obj("playlistRenderer", Json.obj("playlistId", list.id,
                        "title", Json.obj("simpleText", list.name),
                        "videoCount", String.valueOf(list.songs.size()),
                        "thumbnails", Json.arr(listOf(thumbnails(Catalogue.coverUrl(host, list.id)))))));
            }
            // Catalogue.search gets the renderers and their texts by matching index, so both lists
            // must be built from the same playlists in one order.
            result = Catalogue.search(result, texts(lists), query);
        } else {
            List<Channel> channels = new ArrayList<>(mCatalogue.channels.values());
            List<String> texts = new ArrayList<>();
            for (Channel channel : channels) {
                result.add(Json.obj("channelRenderer", Json.obj("channelId", channel.id,
                        "title", Json.obj("simpleText", channel.name),
                        "thumbnail", thumbnails(Catalogue.coverUrl(host, channel.id)),
                        "descriptionSnippet", Json.obj("runs", runs(channel.description)))));
                texts.add(channel.name + " " + channel.description + " " + titles(channel.songs));
            }
            result = Catalogue.search(result, texts, query);
        }
        return result;
    }

    /**
     * What a playlist is found by: its name, uploader and the titles of its videos.
     */
    private static List<String> texts(List<SongList> lists) {
        List<String> texts = new ArrayList<>();
        for (SongList list : lists) {
            texts.add(list.name + " " + list.description + " " + titles(list.songs));
        }
        return texts;
    }

    private static String titles(List<Song> songs) {
        StringBuilder text = new StringBuilder();
        for (Song song : songs) {
            text.append(song.title).append(' ');
        }
        return text.toString();
    }

    private static JsonArray runs(String text) {
        return Json.arr(listOf(Json.obj("text", text)));
    }

    private static JsonObject thumbnails(String url) {
        return Json.obj("thumbnails", Json.arr(listOf(Json.obj("url", url, "width", 320, "height", 180))));
    }

    private static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * A continuation token: kind, page and query, so each next page is computed from the request.
     */
    private static String token(String kind, int page, String query) {
        // The token is URL-safe Base64 of kind|page|query; for example kind video, page 1 and
        // query abc encode the text video|1|abc. searchMore splits on the first two bars only, so
        // a query holding '|' comes back whole, and no state is kept between pages.
        String text = kind + "|" + page + "|" + query;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject continuationItem(String kind, int page, String query) {
        return Json.obj("continuationItemRenderer", Json.obj("trigger", "CONTINUATION_TRIGGER_ON_ITEM_SHOWN",
                "continuationEndpoint", Json.obj("clickTrackingParams", "ctp-" + kind + "-" + page,
                        "continuationCommand", Json.obj("token", token(kind, page, query),
                                "request", "CONTINUATION_REQUEST_TYPE_SEARCH"))));
    }

    /**
     * Page `page` (from 0) of the results: the item section, then the continuation to the next
     * page when there is one (results that fit on the first page come without one).
     */
    private JsonArray sectionContents(String host, String kind, String query, int page) {
        List<JsonObject> all = renderers(host, kind, query);
        JsonArray contents = new JsonArray();
        contents.add(Json.obj("itemSectionRenderer", Json.obj("contents",
                Json.arr(Catalogue.page(all, page, SEARCH_PAGE)))));
        if (Catalogue.hasMore(all, page, SEARCH_PAGE)) {
            contents.add(continuationItem(kind, page + 1, query));
        }
        return contents;
    }

    private Resp results(Req req) {
        String query = req.param("search_query", "");
        String kind = kind(req.param("sp", ""));
        JsonObject context = Json.obj(
                "client", Json.obj("hl", "en", "gl", "US", "clientName", "WEB", "clientVersion", "2.20240101.00.00"),
                "user", Json.obj("lockedSafetyMode", false),
                "request", Json.obj("useSsl", true),
                "clickTracking", Json.obj("clickTrackingParams", "ctp-page"));
        JsonObject config = Json.obj("INNERTUBE_CONTEXT", context, "innertubeApiKey", API_KEY);
        // estimatedResults is the exact count of all matches, and the search runs twice per page,
        // once here for the count and once inside sectionContents.
        JsonObject initialData = Json.obj("estimatedResults", "" + renderers(req.host, kind, query).size(),
                "contents", Json.obj("twoColumnSearchResultsRenderer", Json.obj("primaryContents",
                        Json.obj("sectionListRenderer", Json.obj("contents",
                                sectionContents(req.host, kind, query, 0))))));
        String html = "<!DOCTYPE html><html><head><title>" + escapeHtml(query) + " - YouTube</title>\n"
                + "<script>ytcfg.set(" + Json.GSON.toJson(config) + ");</script>\n"
                + "</head><body>\n"
                + "<script>var ytInitialData = " + Json.GSON.toJson(initialData) + ";</script>\n"
                + "</body></html>\n";
        return Resp.text(200, "text/html", html);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The next page for the body's continuation token; the key must be the page's
     * innertubeApiKey.
     */
    private Resp searchMore(Req req) {
        if (!API_KEY.equals(req.param("key", ""))) {
            return Resp.json(403, Json.obj("error", Json.obj("code", 403, "message", "bad API key")));
        }
        JsonObject body = Json.parseObject(req.bodyText());
        String token = Json.str(body, "continuation");
        String[] parts;
        try {
            parts = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\\|", 3);
        } catch (RuntimeException e) {
            parts = new String[0];
        }
        if (parts.length != 3) {
            return Resp.json(400, Json.obj("error", Json.obj("code", 400, "message", "bad continuation")));
        }
        // A middle part that is not a number makes parseInt throw, which StubServer.handle answers
        // with 500 rather than the 400 above.
        int page = Integer.parseInt(parts[1]);
        // Continuation pages always report estimatedResults as "0".
        JsonObject answer = Json.obj("estimatedResults", "0",
                "onResponseReceivedCommands", Json.arr(listOf(Json.obj("appendContinuationItemsAction",
                        Json.obj("continuationItems", sectionContents(req.host, parts[0], parts[2], page))))));
        return Resp.json(answer);
    }

    // ---- what the NewPipe stand-in reads

    private static String watchUrl(String videoId) {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    private static JsonArray items(String host, List<Song> songs) {
        JsonArray items = new JsonArray();
        for (Song song : songs) {
            items.add(Json.obj("url", watchUrl(song.id), "name", song.title, "uploaderName", song.artist,
                    "thumbnailUrl", Catalogue.coverUrl(host, song.id)));
        }
        return items;
    }

    /**
     * A video: title, uploader, thumbnail, two audio and two video streams served by
     * MediaFiles; the 720p one is a high-frame-rate stream, labelled as YouTube labels them.
     */
    private Resp watch(Req req) {
        Song song = mCatalogue.songs.get(req.param("v", ""));
        if (song == null) {
            return Resp.notFound("video " + req.param("v", ""));
        }
        String base = req.host + "/files/stream/" + song.id + "/";
        JsonArray audio = new JsonArray();
        audio.add(Json.obj("url", base + "audio-128.m4a", "format", "M4A", "averageBitrate", 128));
        audio.add(Json.obj("url", base + "audio-48.m4a", "format", "M4A", "averageBitrate", 48));
        JsonArray video = new JsonArray();
        video.add(Json.obj("url", base + "video-360p.mp4", "format", "MPEG_4", "resolution", "360p"));
        video.add(Json.obj("url", base + "video-720p.mp4", "format", "MPEG_4", "resolution", "720p60"));
        return Resp.json(Json.obj("id", song.id, "name", song.title, "uploaderName", song.artist,
                "thumbnailUrl", Catalogue.coverUrl(req.host, song.id),
                "audioStreams", audio, "videoStreams", video));
    }

    /**
     * A playlist's details and page `page` (from 0) of its videos, with the URL of the next page
     * while one follows.
     */
    private Resp playlist(Req req) {
        SongList list = mCatalogue.ytPlaylists.get(req.param("list", ""));
        if (list == null) {
            return Resp.notFound("playlist " + req.param("list", ""));
        }
        int page = req.intParam("page", 0);
        JsonObject answer = Json.obj("id", list.id, "name", list.name, "uploaderName", list.description,
                "thumbnailUrl", Catalogue.coverUrl(req.host, list.id), "streamCount", list.songs.size(),
                "items", items(req.host, Catalogue.page(list.songs, page, PLAYLIST_PAGE)));
        if (Catalogue.hasMore(list.songs, page, PLAYLIST_PAGE)) {
            // nextPageUrl names youtube.com with a page parameter that intParam reads back on the
            // next request, falling back to page 0 when the value is missing or not a number.
            answer.addProperty("nextPageUrl", "https://www.youtube.com/playlist?list=" + list.id + "&page=" + (page + 1));
        }
        return Resp.json(answer);
    }

    private Resp channel(Req req, String channelId) {
        Channel channel = mCatalogue.channels.get(channelId);
        if (channel == null) {
            return Resp.notFound("channel " + channelId);
        }
        return Resp.json(Json.obj("id", channel.id, "name", channel.name, "items", items(req.host, channel.songs)));
    }

    /**
     * Up to ten song titles, artists and hot keywords that start with, then contain, the typed
     * text.
     */
    private Resp suggestions(String typed) {
        String q = typed.toLowerCase(Locale.ROOT).trim();
        List<String> candidates = new ArrayList<>(mCatalogue.strings("keywords"));
        for (Song song : mCatalogue.songs.values()) {
            candidates.add(song.title.toLowerCase(Locale.ROOT));
            candidates.add(song.artist.toLowerCase(Locale.ROOT));
        }
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (String candidate : candidates) {
            // An empty or blank query gives no suggestions at all, and a candidate already taken
            // is skipped, so a title equal to an artist or keyword appears once.
            if (q.isEmpty() || starts.contains(candidate) || contains.contains(candidate)) {
                continue;
            }
            if (candidate.startsWith(q)) {
                starts.add(candidate);
            } else if (candidate.contains(q)) {
                contains.add(candidate);
            }
        }
        starts.addAll(contains);
        // Titles and artists are lowercased while keywords keep their case, and at most ten come
        // back: prefix matches first, then the others, each group in candidate order.
        return Resp.json(Json.obj("query", typed, "suggestions", Catalogue.page(starts, 0, 10)));
    }
}
