/*
 * Caches the feed list, appending pages with more and replacing it on refresh, and posts a
 * list-changed event with the incoming size after each.
 */
package com.beldarix.progress.data;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.data.ListDataChangedEvent;
import com.beldarix.progress.model.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedInfo {

    private List<Feed> mFeeds = new ArrayList<>();

    public void more(List<Feed> feeds) {
        mFeeds.addAll(feeds);
        BusProvider.getInstance().post(new ListDataChangedEvent.Feed(feeds.size()));
    }

    public void refresh(List<Feed> feeds) {

        // Replace the cached feed only when its first entry changed
        if (mFeeds.size() == 0 || feeds.isEmpty() || !mFeeds.get(0).equals(feeds.get(0))) {
            mFeeds.clear();
            mFeeds.addAll(feeds);
        }

        BusProvider.getInstance().post(new ListDataChangedEvent.Feed(feeds.size()));
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }
}
