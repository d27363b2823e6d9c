/*
 * Bus events for loading one post's comments. In names the post by id, and Out answers with either
 * the comment list or an error reason carried by ErrorEvent.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.model.Post;

import java.util.List;

/**
 * Comments of one post.
 */
public class CommentsEvents {

    public static class In {
        public final long postId;

        public In(long postId) {
            this.postId = postId;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * The sender's list reference is stored without a copy.
             */
            public final List<Post.Comment> comments;

            public Success(List<Post.Comment> comments) {
                this.comments = comments;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
