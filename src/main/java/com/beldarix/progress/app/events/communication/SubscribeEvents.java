/*
 * Bus events for following a goal. In pairs the action with the goal id, Success echoes the
 * action, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Subscribes to a goal or unsubscribes from it.
 */
public class SubscribeEvents {

    public enum Type {
        ADD,
        REMOVE
    }

    public static class In {
        public final Type type;
        public final long goalId;

        public In(Type type, long goalId) {
            this.type = type;
            this.goalId = goalId;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * Echoes the requested action, so one listener can tell subscribing from
             * unsubscribing.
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
