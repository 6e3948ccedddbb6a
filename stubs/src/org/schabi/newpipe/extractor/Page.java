/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.Page): the address of
 * a further page of a list.
 */
package org.schabi.newpipe.extractor;

public class Page {
    private final String url;

    public Page(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
