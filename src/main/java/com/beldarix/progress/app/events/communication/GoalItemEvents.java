/*
 * Bus events for loading one goal together with its blog posts. In names the goal by id, Success
 * returns both parts, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Post;

import java.util.List;

/**
 * One goal with its blog.
 */
public class GoalItemEvents {

    public static class In {
        public final long id;

        public In(long id) {
            this.id = id;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * The full goal record and its blog posts arrive in one event, so a screen can fill
             * both at once.
             */
            public final FullGoal goal;
            public final List<Post> blog;

            public Success(FullGoal goal, List<Post> blog) {
                this.goal = goal;
                this.blog = blog;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
