/*
 * Immutable event with a goal id and the my flag; SPHelper posts it with my set to false.
 */
package com.beldarix.progress.app.events.navigation;

public class ShowGoalItemEvent {
    public final long id;
    public final boolean my;

    public ShowGoalItemEvent(long id, boolean my) {
        this.id = id;
        this.my = my;
    }
}
