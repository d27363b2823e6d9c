/*
 * Bus events for creating a goal. In carries no data because the goal is held elsewhere, Success
 * returns the new goal's id, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

/**
 * Creates the goal held by GoalWizardContext.
 */
public class NewGoalEvents {

    public static class In {
    }

    public static class Out {

        public static class Success {
            public final long newGoalId;

            public Success(long newGoalId) {
                this.newGoalId = newGoalId;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
