/*
 * Events for requesting a page of the feed. In carries where the page starts and how it merges
 * into the list, and Out.Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.app.ListUpdateTypeRequest;

/**
 * Feed page request. Results arrive through FeedInfo, only failures come back here.
 */
public class FeedEvents {

    public static class In {
        public final int offset;
        public final ListUpdateTypeRequest type;

        public In(int offset, ListUpdateTypeRequest type) {
            this.offset = offset;
            this.type = type;
        }
    }

    public static class Out {

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
