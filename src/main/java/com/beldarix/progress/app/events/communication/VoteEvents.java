/*
 * Bus events for voting. In wraps the VoteParameters, Success hands parameters back so the
 * listener knows which vote went through, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.network.vote.VoteParameters;

/**
 * A vote on a goal, post or comment; Success carries the request's parameters back.
 */
public class VoteEvents {

    public static class In {
        public final VoteParameters parameters;

        public In(VoteParameters parameters) {
            this.parameters = parameters;
        }
    }

    public static class Out {

        public static class Success {
            public final VoteParameters parameters;

            public Success(VoteParameters parameters) {
                this.parameters = parameters;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
