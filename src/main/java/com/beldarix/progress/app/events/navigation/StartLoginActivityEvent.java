/*
 * Field-less event; its type alone tells the receiver what was requested.
 */
package com.beldarix.progress.app.events.navigation;

public class StartLoginActivityEvent {
}
