/*
 * Immutable pair of a user id and that user's password hash.
 */
package com.beldarix.progress.data;

public class UserInfo {

    public final long id;

    public final String passwordHash;

    public UserInfo(long id, String passwordHash) {
        this.id = id;
        this.passwordHash = passwordHash;
    }
}
