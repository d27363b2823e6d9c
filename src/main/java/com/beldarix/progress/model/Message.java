/*
 * Holds one message as public mutable fields with no checks; toString prints every field. Unlike
 * Dialog it does not implement Serializable, keeps unread as an int, and has no user_id field.
 */
package com.beldarix.progress.model;

public class Message {
    public long id;
    public long sender;
    public long receiver;
    public String added;
    public String message;
    public int unread;
    public long sender_del;
    public long receiver_del;
    public String username;
    public String avatar;


    /**
     * Strings print inside quotes, so a null username shows as username='null'.
     */
    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", sender=" + sender +
                ", receiver=" + receiver +
                ", added='" + added + '\'' +
                ", message='" + message + '\'' +
                ", unread=" + unread +
                ", sender_del=" + sender_del +
                ", receiver_del=" + receiver_del +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
