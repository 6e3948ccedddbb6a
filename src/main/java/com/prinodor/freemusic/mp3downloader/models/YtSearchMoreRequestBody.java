/*
 * Assembles the next-page request. A caller sets the context read from the page, refreshes its
 * clickTracking with the latest endpoint's params, and sets continuation to the latest token.
 */
package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.JsonObject;

/**
 * The body of YouTube's youtubei/v1/search call for the next page:
 * {"context": INNERTUBE_CONTEXT, "continuation": token}.
 */
public class YtSearchMoreRequestBody {
    private Context context;
    /**
     * Has only a setter, so one body can serve page after page by overwriting this token.
     */
    private String continuation;

    public YtSearchMoreRequestBody() {

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setContinuation(String continuation) {
        this.continuation = continuation;
    }

    /**
     * The page's INNERTUBE_CONTEXT, read with Gson and sent back as it came: client, user and
     * request pass through untouched; clickTracking carries the params of the last continuation.
     */
    public static class Context {
        /**
         * JsonObject keeps each subtree exactly as it was read, whatever keys it holds, so nothing
         * inside client, user or request has to be modelled here.
         */
        private JsonObject client;
        private JsonObject user;
        private JsonObject request;
        /**
         * The one part of the context the app replaces, reached through getClickTracking; it is
         * null if the page context had none.
         */
        private ClickTracking clickTracking;

        public ClickTracking getClickTracking() {
            return clickTracking;
        }

        public void setClickTracking(ClickTracking clickTracking) {
            this.clickTracking = clickTracking;
        }
    }

    public static class ClickTracking {
        private String clickTrackingParams;

        public ClickTracking() {

        }

        public void setClickTrackingParams(String clickTrackingParams) {
            this.clickTrackingParams = clickTrackingParams;
        }
    }
}
