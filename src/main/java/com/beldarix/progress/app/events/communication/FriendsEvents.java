/*
 * Bus events for changing friendship with a user. In pairs the action with the user id, Success
 * echoes the action, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Adds a user to friends or removes him.
 */
public class FriendsEvents {

    public enum Type {
        ADD,
        REMOVE
    }

    public static class In {
        public final Type type;
        public final long userId;

        public In(Type type, long userId) {
            this.type = type;
            this.userId = userId;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * Echoes the requested action, so one listener can tell an add from a removal.
             */
            public final Type type;

            public Success(Type type) {
                this.type = type;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
