/*
 * Read from a search page to fetch the next one: the token becomes the continuation of
 * YtSearchMoreRequestBody, and clickTrackingParams goes into its ClickTracking.
 */
package com.prinodor.freemusic.mp3downloader.models;

/**
 * YouTube's "continuationEndpoint" object of a search page:
 * {"clickTrackingParams": "...", "continuationCommand": {"token": "..."}}.
 */
public class YtContinuationEndpoint {
    private String clickTrackingParams;
    private ContinuationCommand continuationCommand;

    public String getClickTrackingParams() {
        return clickTrackingParams;
    }

    public ContinuationCommand getContinuationCommand() {
        return continuationCommand;
    }

    /**
     * Only the token is kept from the command; its other keys are not modelled.
     */
    public static class ContinuationCommand {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
