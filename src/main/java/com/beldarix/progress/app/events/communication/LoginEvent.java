/*
 * Bus events shared by the sign-in paths. In carries the login parameters, and Success and Error
 * are the common replies. Redirect hands back a social sign-in's tokens, so that a screen can
 * continue the sign-in with an e-mail.
 */
package com.beldarix.progress.app.events.communication;

import com.beldarix.progress.network.login.LoginParameters;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;

/**
 * Login request and its answers. Registration and social sign-in answer with these too.
 */
public class LoginEvent {

    public static class In {
        public final LoginParameters parameters;

        public In(LoginParameters parameters) {
            this.parameters = parameters;
        }
    }

    public static class Out {

        public static class Success {
        }

        public static class Error extends ErrorEvent {
            public Error(String reason) {
                super(reason);
            }
        }

        /**
         * The server doesn't know the social account: it asks for an e-mail. className is the
         * simple class name of the screen that sent the request.
         */
        public static class Redirect {
            /**
             * The social provider that issued the tokens below.
             */
            public final RegistrationSocialParameters.Provider provider;
            public final String accessToken;
            public final String accessTokenSecret;
            /**
             * A listener can compare this with its own simple class name and act only on redirects
             * that its screen asked for.
             */
            public final String className;

            public Redirect(RegistrationSocialParameters.Provider provider, String accessToken,
                            String accessTokenSecret, String className) {
                this.provider = provider;
                this.accessToken = accessToken;
                this.accessTokenSecret = accessTokenSecret;
                this.className = className;
            }
        }
    }
}
