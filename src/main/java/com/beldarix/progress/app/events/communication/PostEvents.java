/*
 * Bus events for publishing a post or a comment. In wraps the PostParameters, Success returns the
 * new post's id and text, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.network.post.PostParameters;

/**
 * Adds a post or a comment; Success carries the new post's id and text.
 */
public class PostEvents {

    public static class In {
        public final PostParameters parameters;

        public In(PostParameters parameters) {
            this.parameters = parameters;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * With the id and the text, a listener can show the new entry without reloading the
             * list.
             */
            public final long postId;
            public final String text;

            public Success(long postId, String text) {
                this.postId = postId;
                this.text = text;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
