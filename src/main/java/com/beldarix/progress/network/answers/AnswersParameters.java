/*
 * Immutable bundle of the four values one answers page fetch needs, matching the answers request's
 * query arguments one for one; the fields are final, so fetching another page means building a new
 * instance.
 */
package com.beldarix.progress.network.answers;

public class AnswersParameters {

    public final long userId;
    public final long myId;
    public final String passwordHash;
    public final int offset;

    public AnswersParameters(long userId, long myId, String passwordHash, int offset) {
        this.userId = userId;
        this.myId = myId;
        this.passwordHash = passwordHash;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "AnswersParameters{" +
                "userId=" + userId +
                ", myId=" + myId +
                ", passwordHash='" + passwordHash + '\'' +
                ", offset=" + offset +
                '}';
    }
}
