/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.NewPipe), which no
 * registry serves. Only the members the app calls. The stand-in reads the stub server's own JSON
 * (stubs/server/stubserver) from the YouTube URLs it is given, through the Downloader set here.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

public final class NewPipe {
    private static Downloader downloader;

    private NewPipe() {
    }

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId == ServiceList.YouTube.getServiceId()) {
            return ServiceList.YouTube;
        }
        throw new ExtractionException("No service with id " + serviceId);
    }
}
