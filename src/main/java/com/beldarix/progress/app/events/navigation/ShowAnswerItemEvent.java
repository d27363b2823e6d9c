/*
 * Holds two immutable event types, one wrapping a Feed and one wrapping a Post; SPHelper posts
 * FromFeed when a comment, post or commentTemplate feed entry is opened.
 */
package com.beldarix.progress.app.events.navigation;

import com.beldarix.progress.model.Feed;
import com.beldarix.progress.model.Post;

public class ShowAnswerItemEvent {

    public static class FromFeed {
        public final Feed feed;

        public FromFeed(Feed feed) {
            this.feed = feed;
        }
    }

    public static class FromPost {
        public final Post post;

        public FromPost(Post post) {
            this.post = post;
        }
    }
}
