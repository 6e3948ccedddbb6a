/*
 * Stand-in for the NewPipe Extractor library
 * (org.schabi.newpipe.extractor.suggestion.SuggestionExtractor): YouTube's search suggestions for
 * what the user has typed, read from the stub server's JSON answer to
 * https://www.youtube.com/complete/search?q=TEXT: {"suggestions": ["...", ...]}.
 */
package org.schabi.newpipe.extractor.suggestion;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.StubJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * It is concrete and built without a StreamingService, unlike the library's abstract
 * SuggestionExtractor, which each service subclasses.
 */
public class SuggestionExtractor {

    public List<String> suggestionList(String query) throws IOException, ExtractionException {
        JsonObject json = StubJson.fetch("https://www.youtube.com/complete/search?q=" + encode(query));
        List<String> suggestions = new ArrayList<>();
        JsonArray array = json.getArray("suggestions");
        if (array == null) {
            throw new ParsingException("The answer has no suggestions");
        }
        for (int i = 0; i < array.size(); i++) {
            suggestions.add(array.getString(i));
        }
        return suggestions;
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
