/*
 * In carries no data because the goal to save is read elsewhere. Success is empty too, and Error
 * holds the failure reason.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Saves the goal held by GoalEditContext.
 */
public class EditGoalEvents {

    public static class In {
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
