/*
 * Bundles the values for one post request, with the object type fixed to "goal" for every
 * instance.
 */
package com.beldarix.progress.network.post;

public class PostParameters {

    /**
     * Set by a field initialiser, so the constructor cannot change it.
     */
    public final String objectType = "goal";
    public final String message;
    public final long goalId;
    public final long postId;

    public PostParameters(String message, long goalId, long postId) {
        this.message = message;
        this.goalId = goalId;
        this.postId = postId;
    }

    @Override
    public String toString() {
        return "PostParameters{" +
                "message='" + message + '\'' +
                ", goalId=" + goalId +
                ", postId=" + postId +
                ", objectType='" + objectType + '\'' +
                '}';
    }
}
