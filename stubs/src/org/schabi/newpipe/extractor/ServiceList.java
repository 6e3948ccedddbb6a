/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.ServiceList): the one
 * service the app uses, YouTube.
 */
package org.schabi.newpipe.extractor;

public final class ServiceList {
    public static final StreamingService YouTube = new StreamingService(0);

    private ServiceList() {
    }
}
