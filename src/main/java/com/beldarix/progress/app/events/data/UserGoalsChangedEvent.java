/*
 * Carries no data; a receiver reacts to the event's type alone.
 */
package com.beldarix.progress.app.events.data;

public class UserGoalsChangedEvent {
}
