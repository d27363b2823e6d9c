/*
 * Holds one dialog record as public, mutable fields with no checks, and implements Serializable so
 * Java object serialization can write it; toString prints every field in declaration order.
 */
package com.beldarix.progress.model;

import java.io.Serializable;

public class Dialog implements Serializable {
    public long id;
    public long sender;
    public long receiver;
    public String added;
    public String message;
    /**
     * A long here, while Message keeps unread as an int; Dialog also carries user_id, which
     * Message lacks.
     */
    public long unread;
    public long sender_del;
    public long receiver_del;
    public long user_id;
    public String username;
    public String avatar;

    @Override
    public String toString() {
        // Strings print inside quotes, so a null added shows as added='null'.
        return "Dialog{" +
                "id=" + id +
                ", sender=" + sender +
                ", receiver=" + receiver +
                ", added='" + added + '\'' +
                ", message='" + message + '\'' +
                ", unread=" + unread +
                ", sender_del=" + sender_del +
                ", receiver_del=" + receiver_del +
                ", user_id=" + user_id +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
