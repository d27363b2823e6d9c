/*
 * Login reply: on success it carries the user id and password hash, and on failure a message
 * object whose error lists, one per field, are folded into a single string for getErrorMessage.
 */
package com.beldarix.progress.network.login;

import com.beldarix.progress.network.base.BaseResponse;

import java.util.List;

public class LoginResponse extends BaseResponse {

    public long user_id;
    public String password_hash;
    public Message msg;

    @Override
    public String getErrorMessage() {
        return msg == null ? null : msg.getStringMessage();
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "status='" + status + '\'' +
                ", user_id=" + user_id +
                ", password_hash='" + password_hash + '\'' +
                ", msg=" + msg +
                '}';
    }

    /**
     * Error lists keyed by field; any list the reply leaves out stays null and is skipped when the
     * text is built.
     */
    public static class Message {

        public List<String> password;
        public List<String> email;
        public List<String> username;

        @Override
        public String toString() {
            return "Message{" +
                    "password=" + password +
                    ", email=" + email +
                    '}';
        }

        /**
         * Takes only the first error from each list, in username, password, email order, one per
         * line, then trims; e.g. password ["too short"] with email ["taken"] gives "too
         * short\ntaken", and all three null gives an empty string. A list that is present but
         * empty throws IndexOutOfBoundsException.
         */
        public String getStringMessage() {
            final String usernameError = username == null ? "" : username.get(0) + "\n";
            final String passwordError = password == null ? "" : password.get(0) + "\n";
            final String emailError = email == null ? "" : email.get(0);
            return (usernameError + passwordError + emailError).trim();
        }
    }
}
