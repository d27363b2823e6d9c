/*
 * Immutable bundle of two ids and a password hash; id and myId line up with the query parameters
 * of the same names in ProfileRequest.
 */
package com.beldarix.progress.network.profile;

public class ProfileParameters {

    public final long id;
    public final long myId;
    public final String passwordHash;

    public ProfileParameters(long id, long myId, String passwordHash) {
        this.id = id;
        this.myId = myId;
        this.passwordHash = passwordHash;
    }

    @Override
    public String toString() {
        return "ProfileParameters{" +
                "id=" + id +
                ", myId=" + myId +
                ", passwordHash='" + passwordHash + '\'' +
                '}';
    }
}
