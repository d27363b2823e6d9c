/*
 * Immutable holder for the username, e-mail and password of a new account, carried by
 * RegistrationEvent.
 */
package com.beldarix.progress.network.registration;

public class RegistrationParameters {

    public final String username;
    public final String mail;
    public final String password;

    public RegistrationParameters(String username, String mail, String password) {
        this.username = username;
        this.mail = mail;
        this.password = password;
    }
}
