/*
 * Bus events for the answers list. In asks for a page at an offset with a merge type, and
 * Out.Error reports a failure. The CountNew pair asks for the number of new answers and returns
 * it.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.app.ListUpdateTypeRequest;

/**
 * Answers page request (results arrive through AnswerInfo) and the new-answers count.
 */
public class AnswersEvents {

    /**
     * userId -1 means the signed-in user.
     */
    public static class In {
        /**
         * Position where the requested page starts. It is read together with type.
         */
        public final int offset;
        public final ListUpdateTypeRequest type;
        public final long userId;

        public In(int offset, ListUpdateTypeRequest type, long userId) {
            this.offset = offset;
            this.type = type;
            this.userId = userId;
        }
    }

    public static class Out {

        /**
         * Extends ErrorEvent, so a handler subscribed to ErrorEvent receives it as well.
         */
        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }
    }

    public static class CountNew {

        /**
         * Carries no fields: posting it is the whole request.
         */
        public static class In {
        }

        public static class Out {
            public final int countNew;
            public final boolean changed;

            public Out(int countNew, boolean changed) {
                this.countNew = countNew;
                this.changed = changed;
            }
        }
    }
}
