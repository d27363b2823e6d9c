/*
 * Immutable event carrying one Feed; SPHelper posts it for feed types it does not route anywhere
 * else.
 */
package com.beldarix.progress.app.events.navigation;

import com.beldarix.progress.model.Feed;

public class ShowFeedItemEvent {
    public final Feed feed;

    public ShowFeedItemEvent(Feed item) {
        this.feed = item;
    }
}
