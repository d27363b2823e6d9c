/*
 * Immutable holder for one feed page fetch; the user id, password hash and offset mirror the feed
 * request's query arguments, and a new page needs a new instance.
 */
package com.beldarix.progress.network.feed;

public class FeedParameters {

    public final long userId;
    public final String passwordHash;
    public final int offset;

    public FeedParameters(long userId, String passwordHash, int offset) {
        this.userId = userId;
        this.passwordHash = passwordHash;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "FeedParameters{" +
                "userId=" + userId +
                ", passwordHash='" + passwordHash + '\'' +
                ", offset=" + offset +
                '}';
    }
}
