/*
 * Immutable event with a user id; ProfileLinker posts it when a linked view is clicked.
 */
package com.beldarix.progress.app.events.navigation;

public class ShowProfileItemEvent {

    public final long userId;

    public ShowProfileItemEvent(long userId) {
        this.userId = userId;
    }
}
