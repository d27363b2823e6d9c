/*
 * Bus events for loading a user's profile. In names the user, and Success returns the profile,
 * that user's goals and a user id. Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.model.Goal;
import com.beldarix.progress.model.Profile;

import java.util.List;

/**
 * Another user's profile with his goals; Success names the user.
 */
public class ProfileEvents {

    public static class In {
        public final long userId;

        public In(long userId) {
            this.userId = userId;
        }
    }

    public static class Out {

        public static class Success {
            public final Profile profile;
            public final List<Goal> goals;
            /**
             * The user this reply is about, so a screen can check that it matches the one it
             * shows.
             */
            public final long userId;

            public Success(Profile profile, List<Goal> goals, long userId) {
                this.profile = profile;
                this.goals = goals;
                this.userId = userId;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
