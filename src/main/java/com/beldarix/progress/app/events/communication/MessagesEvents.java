/*
 * Bus events for loading the conversation with one user. In names the user, Success returns that
 * user's id with the message list, and Error carries a failure reason.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.model.Message;

import java.util.List;

/**
 * Messages of the dialog with one user; Success names that user.
 */
public class MessagesEvents {

    public static class In {
        public final long userId;

        public In(long userId) {
            this.userId = userId;
        }
    }

    public static class Out {

        public static class Success {
            /**
             * Lets a listener match the reply to the conversation it requested.
             */
            public final long userId;
            public final List<Message> messages;

            public Success(long userId, List<Message> messages) {
                this.userId = userId;
                this.messages = messages;
            }
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }
}
