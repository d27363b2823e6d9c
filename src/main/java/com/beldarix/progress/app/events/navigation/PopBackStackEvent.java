/*
 * Immutable event with a single flag, popToFirstFragment, fixed when the event is created.
 */
package com.beldarix.progress.app.events.navigation;

public class PopBackStackEvent {

    public final boolean popToFirstFragment;

    public PopBackStackEvent(boolean popToFirstFragment) {
        this.popToFirstFragment = popToFirstFragment;
    }
}
