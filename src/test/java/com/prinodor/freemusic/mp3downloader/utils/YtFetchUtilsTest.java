/*
 * Feeds YtFetchUtils one hand-built page and checks the JSON it cuts out by key, read with Gson
 * into the app's models. It also checks the null that comes back for an absent key or for an
 * object cut short.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.models.YtContinuationEndpoint;
import com.prinodor.freemusic.mp3downloader.models.YtSearchResult;

import org.junit.Test;

/**
 * YtFetchUtils cuts the search page apart the way SearchResultViewModel.fetchFirstPage does,
 * and each piece is read with Gson as there.
 */
public class YtFetchUtilsTest {

    /** The page is written with ' for " to stay readable. */
    private static final String PAGE = ("<html><head><script nonce='n'>ytcfg.set({"
            + "'INNERTUBE_CONTEXT':{'client':{'hl':'en','clientName':'WEB'},'request':{'useSsl':true}},"
            + "'INNERTUBE_API_KEY':'other','innertubeApiKey':'AIza-key_1'});</script>"
            + "<script>var ytInitialData = {'header':{'target':'itemSectionRenderer','continuationEndpoint':null},"
            + "'contents':{'sectionListRenderer':{'contents':[{'itemSectionRenderer' : {'contents':["
            + "{'videoRenderer':{'videoId':'vid1','title':{'runs':[{'text':'Song {live} [remix] \\'best\\' }]'}]}}},"
            + "{'playlistRenderer':{'playlistId':'PL1','videoCount':'25','title':{'simpleText':'C:\\\\music\\\\'}}}"
            + "]}},{'continuationItemRenderer':{'continuationEndpoint':{'clickTrackingParams':'ctp{1',"
            + "'continuationCommand':{'token':'tok]en'}}}}]}}};</script></head></html>").replace('\'', '"');

    @Test
    public void searchPageIsCutAtTheKeysSkippingBracesAndQuotesInStrings() {
        // The first "itemSectionRenderer" on the page is the header's target value. These asserts
        // pass only because the later key, which has a space before its colon, is the one cut out.
        String jsonData = YtFetchUtils.fetchJson(PAGE, "\"itemSectionRenderer\"");
        YtSearchResult result = new Gson().fromJson(jsonData, YtSearchResult.class);
        assertEquals(2, result.contents.size());
        assertEquals("vid1", result.contents.get(0).videoRenderer.videoId);
        // Braces, brackets and escaped quotes inside the title must not end the object early.
        assertEquals("Song {live} [remix] \"best\" }]", result.contents.get(0).videoRenderer.title.runs.get(0).text);
        // On the page this value ends in two backslashes before its closing quote, and that quote
        // must still close the string.
        assertEquals("C:\\music\\", result.contents.get(1).playlistRenderer.title.simpleText);
        assertEquals(25, result.contents.get(1).playlistRenderer.videoCount);

        assertEquals("{\"client\":{\"hl\":\"en\",\"clientName\":\"WEB\"},\"request\":{\"useSsl\":true}}",
                YtFetchUtils.fetchJson(PAGE, "\"INNERTUBE_CONTEXT\""));
        // continuationEndpoint is null in the header, so the object comes from the later key.
        YtContinuationEndpoint endpoint = new Gson().fromJson(
                YtFetchUtils.fetchJson(PAGE, "\"continuationEndpoint\""), YtContinuationEndpoint.class);
        assertEquals("ctp{1", endpoint.getClickTrackingParams());
        assertEquals("tok]en", endpoint.getContinuationCommand().getToken());
        // fetchValue takes the bare name. The upper-case INNERTUBE_API_KEY, with its other value,
        // is not what comes back.
        assertEquals("AIza-key_1", YtFetchUtils.fetchValue(PAGE, "innertubeApiKey"));
    }

    @Test
    public void missingKeyOrCutOffPageGivesNull() {
        assertNull(YtFetchUtils.fetchJson(PAGE, "\"twoColumnSearchResultsRenderer\""));
        assertNull(YtFetchUtils.fetchValue(PAGE, "visitorData"));
        // The itemSectionRenderer object then lacks its closing brace, so null comes back rather
        // than partial text.
        String cutOff = PAGE.substring(0, PAGE.indexOf("playlistRenderer"));
        assertNull(YtFetchUtils.fetchJson(cutOff, "\"itemSectionRenderer\""));
    }
}
