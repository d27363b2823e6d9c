/*
 * A single bus event with no In/Out nesting. It carries the username, e-mail and password for a
 * new account.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.network.registration.RegistrationParameters;

/**
 * Registration request; answered with LoginEvent.Out events.
 */
public class RegistrationEvent {
    public final RegistrationParameters parameters;

    public RegistrationEvent(RegistrationParameters parameters) {
        this.parameters = parameters;
    }
}
