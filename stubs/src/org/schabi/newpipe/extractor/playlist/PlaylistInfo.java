/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.playlist.PlaylistInfo):
 * a YouTube playlist's details and first page of videos, and its further pages, read from the stub
 * server's JSON answer to the playlist URL: {"id", "name", "uploaderName", "thumbnailUrl",
 * "streamCount", "items": [...], "nextPageUrl": "..." or absent at the end}.
 */
package org.schabi.newpipe.extractor.playlist;

import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.StubJson;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.List;

/**
 * Built from one stub server answer, while the library's PlaylistInfo extracts through a streaming
 * service and holds many more fields.
 */
public class PlaylistInfo {
    private final String id;
    private final String name;
    private final String uploaderName;
    private final String thumbnailUrl;
    private final long streamCount;
    private final List<StreamInfoItem> relatedItems;
    private final Page nextPage;

    private PlaylistInfo(JsonObject json) throws ParsingException {
        id = json.getString("id");
        name = json.getString("name");
        uploaderName = json.getString("uploaderName");
        thumbnailUrl = json.getString("thumbnailUrl");
        streamCount = json.getLong("streamCount", -1);
        relatedItems = StubJson.items(json);
        nextPage = StubJson.nextPage(json);
    }

    /**
     * Reads the playlist at https://www.youtube.com/playlist?list=ID.
     */
    public static PlaylistInfo getInfo(String url) throws IOException, ExtractionException {
        return new PlaylistInfo(StubJson.fetch(url));
    }

    /**
     * Reads the page after the first (or after an earlier one) of the playlist at url.
     */
    public static ListExtractor.InfoItemsPage<StreamInfoItem> getMoreItems(StreamingService service, String url,
                                                                           Page page)
            throws IOException, ExtractionException {
        if (page == null || page.getUrl() == null) {
            throw new ExtractionException("No page of " + url + " to read");
        }
        // The service argument is unused here, while the library's getMoreItems reads the page
        // through that service's playlist extractor.
        JsonObject json = StubJson.fetch(page.getUrl());
        return new ListExtractor.InfoItemsPage<>(StubJson.items(json), StubJson.nextPage(json));
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }

    public boolean hasNextPage() {
        return nextPage != null;
    }

    public Page getNextPage() {
        return nextPage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getStreamCount() {
        return streamCount;
    }
}
