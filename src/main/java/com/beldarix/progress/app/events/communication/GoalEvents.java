/*
 * Events for requesting a page of the goals catalogue. In carries the filter parameters and the
 * merge type, and Out.Error carries a failure reason for the general error handler.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.app.ListUpdateTypeRequest;
import com.beldarix.progress.network.goals.GoalParameters;

/**
 * Goals catalogue page request. Results arrive through GoalsInfo, only failures come back here.
 */
public class GoalEvents {

    public static class In {
        /**
         * The GoalParameters reference is stored without a copy.
         */
        public final GoalParameters parameters;
        public final ListUpdateTypeRequest type;

        public In(GoalParameters parameters, ListUpdateTypeRequest type) {
            this.parameters = parameters;
            this.type = type;
        }
    }

    public static class Out {

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
