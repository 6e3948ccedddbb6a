/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.channel.ChannelInfo):
 * a YouTube channel's videos, read from the stub server's JSON answer to the channel URL
 * (https://www.youtube.com/channel/ID): {"items": [...]}.
 */
package org.schabi.newpipe.extractor.channel;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.StubJson;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.List;

public class ChannelInfo {
    private final List<StreamInfoItem> relatedItems;

    private ChannelInfo(List<StreamInfoItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public static ChannelInfo getInfo(String url) throws IOException, ExtractionException {
        return new ChannelInfo(StubJson.items(StubJson.fetch(url)));
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }
}
