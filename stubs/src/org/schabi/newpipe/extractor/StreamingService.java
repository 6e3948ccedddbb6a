/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.StreamingService): a
 * service id and its search-suggestion extractor.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.suggestion.SuggestionExtractor;

public class StreamingService {
    private final int serviceId;

    public StreamingService(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public SuggestionExtractor getSuggestionExtractor() {
        return new SuggestionExtractor();
    }
}
