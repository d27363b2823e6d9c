/*
 * Bus events for sending a message. In names the recipient and the text, Success returns the
 * stored Message, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.model.Message;

/**
 * Sends a message to a user; Success carries the sent message as the server stored it.
 */
public class NewMessageEvents {

    public static class In {
        public final long userId;
        public final String message;

        public In(long userId, String message) {
            this.userId = userId;
            this.message = message;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * The stored Message rather than the sent text, so fields filled in on storing reach
             * the listener.
             */
            public final Message message;

            public Success(Message message) {
                this.message = message;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
