/*
 * Immutable pair of email and password for one login attempt.
 */
package com.beldarix.progress.network.login;

public class LoginParameters {

    public final String mail;
    public final String password;

    public LoginParameters(String mail, String password) {
        this.mail = mail;
        this.password = password;
    }
}
