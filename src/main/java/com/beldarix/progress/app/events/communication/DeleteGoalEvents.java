/*
 * Bus events for deleting a goal by id. Success carries no data, so a listener learns only that
 * the deletion went through.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Deletes an own goal.
 */
public class DeleteGoalEvents {

    public static class In {
        public final long goalId;

        public In(long goalId) {
            this.goalId = goalId;
        }
    }

    public static class Out {

        public static class Success {
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
