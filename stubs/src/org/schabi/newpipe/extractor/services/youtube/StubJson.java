/*
 * Part of the stand-in for the NewPipe Extractor library (not a library class): fetches a YouTube
 * URL through NewPipe's Downloader and reads the stub server's JSON answer
 * (stubs/server/stubserver, YouTubeApi). Shared by the stand-in's info classes.
 */
package org.schabi.newpipe.extractor.services.youtube;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StubJson {
    private StubJson() {
    }

    /**
     * The JSON object the URL answers.
     *
     * @throws ExtractionException when NewPipe has no downloader, the answer is not 200 or not a
     *                             JSON object
     */
    public static JsonObject fetch(String url) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init was not called");
        }
        Response response = downloader.get(url);
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " "
                    + response.responseMessage() + " for " + url);
        }
        try {
            return JsonParser.object().from(response.responseBody());
        } catch (JsonParserException e) {
            throw new ParsingException("Could not read the answer of " + url, e);
        }
    }

    /**
     * The stream items of the "items" array: url, name, uploaderName, thumbnailUrl.
     */
    public static List<StreamInfoItem> items(JsonObject json) throws ParsingException {
        List<StreamInfoItem> items = new ArrayList<>();
        JsonArray array = json.getArray("items");
        if (array == null) {
            throw new ParsingException("The answer has no items");
        }
        for (int i = 0; i < array.size(); i++) {
            JsonObject item = array.getObject(i);
            items.add(new StreamInfoItem(item.getString("url"), item.getString("name"),
                    item.getString("uploaderName"), item.getString("thumbnailUrl")));
        }
        return items;
    }

    /**
     * The page named by "nextPageUrl", or null when the list ends here.
     */
    public static Page nextPage(JsonObject json) {
        String url = json.getString("nextPageUrl", null);
        return url == null || url.isEmpty() ? null : new Page(url);
    }
}
