/*
 * Immutable event carrying two ids, objId and postId, both fixed at construction.
 */
package com.beldarix.progress.app.events.navigation;

public class ShowInputTextEvent {
    public final long objId;
    public final long postId;

    public ShowInputTextEvent(long objId, long postId) {
        this.objId = objId;
        this.postId = postId;
    }
}
