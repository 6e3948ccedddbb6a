/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.downloader.Response):
 * status and body text of one HTTP answer.
 */
package org.schabi.newpipe.extractor.downloader;

/**
 * Keeps no response headers or latest URL, unlike the library's Response.
 */
public class Response {
    private final int responseCode;
    private final String responseMessage;
    private final String responseBody;

    public Response(int responseCode, String responseMessage, String responseBody) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseBody = responseBody;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseMessage() {
        return responseMessage;
    }

    public String responseBody() {
        return responseBody;
    }
}
