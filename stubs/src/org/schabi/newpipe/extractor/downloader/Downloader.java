/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.downloader.Downloader):
 * the HTTP client the extractor reads through; the app supplies it (extract/DownloaderImpl).
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;
import java.util.Collections;

public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url, Collections.emptyMap(), null));
    }

    public abstract Response execute(Request request) throws IOException;
}
