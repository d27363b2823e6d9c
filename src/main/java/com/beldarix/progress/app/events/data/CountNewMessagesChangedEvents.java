/*
 * Immutable value holding a new-message count together with a changed flag, both fixed when the
 * event is created.
 */
package com.beldarix.progress.app.events.data;

public class CountNewMessagesChangedEvents {

    public final int countNewMessages;
    public final boolean changed;

    public CountNewMessagesChangedEvents(int countNewMessages, boolean changed) {
        this.countNewMessages = countNewMessages;
        this.changed = changed;
    }
}
