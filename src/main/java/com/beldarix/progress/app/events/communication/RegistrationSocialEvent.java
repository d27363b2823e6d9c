/*
 * A single bus event with no In/Out nesting. It carries the provider parameters for a social
 * sign-in or sign-up.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.network.registration.RegistrationSocialParameters;

/**
 * Social sign-in request; answered with LoginEvent.Out events.
 */
public class RegistrationSocialEvent {
    public final RegistrationSocialParameters parameters;

    public RegistrationSocialEvent(RegistrationSocialParameters parameters) {
        this.parameters = parameters;
    }
}
