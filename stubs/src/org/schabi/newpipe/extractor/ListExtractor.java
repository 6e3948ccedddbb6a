/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.ListExtractor): only
 * its page of items, InfoItemsPage.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

public abstract class ListExtractor {

    /**
     * One page of a list: its items and the page after it (null at the end).
     */
    public static class InfoItemsPage<T> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public boolean hasNextPage() {
            return nextPage != null;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
