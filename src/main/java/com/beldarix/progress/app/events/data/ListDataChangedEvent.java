/*
 * Groups the list-refresh event types; the private constructor keeps the outer class from being
 * created, so only the nested classes are instantiated. Goal carries a GoalsInfo.Type with a
 * count, Answer and Feed carry just a count, and Dialog carries nothing.
 */
package com.beldarix.progress.app.events.data;

import com.beldarix.progress.data.GoalsInfo;

public class ListDataChangedEvent {

    public static class Dialog {
    }

    public static class Goal {
        public final GoalsInfo.Type type;
        public final int count;

        public Goal(GoalsInfo.Type type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    public static class Answer {
        public final int count;

        public Answer(int count) {
            this.count = count;
        }
    }

    public static class Feed {
        public final int count;

        public Feed(int count) {
            this.count = count;
        }
    }

    private ListDataChangedEvent() {
        //hidden constructor
    }
}
