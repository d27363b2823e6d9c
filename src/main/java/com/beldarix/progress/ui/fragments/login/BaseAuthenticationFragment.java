/*
 * Drives social sign-in for the login screens. A click on one of four provider buttons picks an
 * authenticator, shows the loading view and asks for access tokens through one shared callback.
 * When tokens arrive, a social registration event is posted on the bus with the provider, the
 * tokens and the concrete fragment's simple class name. Activity results must reach
 * onActivityResult so the current authenticator can finish its exchange. A matching redirect from
 * the bus is answered by resending the request with an email, either the one the provider reported
 * or one the user types into a dialog.
 */
package com.beldarix.progress.ui.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.app.events.communication.RegistrationSocialEvent;
import com.beldarix.progress.classes.authenticators.BaseAuthenticator;
import com.beldarix.progress.classes.authenticators.FacebookAuthenticator;
import com.beldarix.progress.classes.authenticators.GoogleAuthenticator;
import com.beldarix.progress.classes.authenticators.TwitterAuthenticator;
import com.beldarix.progress.classes.authenticators.VKAuthenticator;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;
import com.beldarix.progress.ui.fragments.BaseFragment;

public class BaseAuthenticationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Looked up in onActivityCreated; setInSocialProgress dereferences it, so progress changes are
     * only valid once that callback has run.
     */
    private View mProgress;
    /**
     * Email reported by the provider during the current attempt. It is reset to null at the start
     * of each provider login, so an email from an earlier attempt or another provider is not
     * reused.
     */
    protected String mUserEmail;
    /**
     * One callback instance serves all providers; its provider field is overwritten before each
     * token request, so callbacks are tagged with the most recently requested provider.
     */
    private RequestAccessCallback callback = new RequestAccessCallback();

    /**
     * Authenticator of the attempt in progress. It is replaced on each provider click and cleared
     * after a successful token callback, after which onActivityResult no longer forwards results
     * to it.
     */
    private BaseAuthenticator mAuthenticator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgress = findViewById(R.id.social_loading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAuthenticator != null) {
            // A RESULT_OK from the external screen shows the spinner while the authenticator
            // completes the exchange; other result codes are still forwarded but leave the spinner
            // as it is.
            if (resultCode == Activity.RESULT_OK)
                setInSocialProgress(true);
            mAuthenticator.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        // Ids other than the four provider buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.vk:
                loginWithVk();
                break;
            case R.id.facebook:
                loginWithFacebook();
                break;
            case R.id.twitter:
                loginWithTwitter();
                break;
            case R.id.google:
                loginWithGoogle();
                break;
        }
    }

    private void clearUserData() {
        mUserEmail = null;
    }

    /**
     * Subclasses call this once their layout exists; each of the four provider ids is looked up in
     * it.
     */
    protected void initSocialButtons() {
        findViewById(R.id.vk).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.google).setOnClickListener(this);
    }

    protected void loginWithTwitter() {
        clearUserData();
        mAuthenticator = new TwitterAuthenticator(getActivity());
        getAccessTokens(RegistrationSocialParameters.Provider.TWITTER);
    }

    protected void loginWithVk() {
        clearUserData();
        mAuthenticator = new VKAuthenticator(getActivity());
        getAccessTokens(RegistrationSocialParameters.Provider.VK);
    }

    protected void loginWithFacebook() {
        clearUserData();
        mAuthenticator = new FacebookAuthenticator(getActivity());
        getAccessTokens(RegistrationSocialParameters.Provider.FACEBOOK);
    }

    protected void loginWithGoogle() {
        clearUserData();
        mAuthenticator = new GoogleAuthenticator(getActivity());
        getAccessTokens(RegistrationSocialParameters.Provider.GOOGLE);
    }

    /**
     * The spinner is shown and the provider stored before the request starts, so even a callback
     * that fires at once sees the right provider and can hide the spinner again.
     */
    private void getAccessTokens(RegistrationSocialParameters.Provider provider) {
        setInSocialProgress(true);
        callback.setProvider(provider);
        mAuthenticator.getAccessTokens(callback);
    }

    /**
     * No email is sent here; one is only added when onRedirectReceived handles a redirect. The
     * simple class name lets that redirect be matched back to the fragment type that sent the
     * request.
     */
    protected void loginWithSocial(RegistrationSocialParameters.Provider provider, String accessToken, String accessTokenSecret) {
        RegistrationSocialParameters parameters = new RegistrationSocialParameters(
                provider,
                accessToken,
                accessTokenSecret,
                null,
                this.getClass().getSimpleName());
        BusProvider.getInstance().post(new RegistrationSocialEvent(parameters));
    }

    protected void setInSocialProgress(boolean progress) {
        mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    /**
     * Body of the subclasses' LoginEvent.Out.Redirect handlers; Otto needs the @Subscribe
     * method in each subclass itself.
     */
    protected void onRedirectReceived(final LoginEvent.Out.Redirect redirect) {
        // Redirects reach every subscribed fragment; only the one whose simple class name equals
        // the name sent in the request reacts, e.g. a LoginFragment ignores a redirect carrying
        // the name RegistrationFragment.
        if (redirect.className.equals(this.getClass().getSimpleName())) {
            setInSocialProgress(true);
            // With an email already reported by the provider, the request is resent at once with
            // the tokens from the redirect; otherwise the user is asked for it.
            if (mUserEmail != null) {
                RegistrationSocialParameters parameters = new RegistrationSocialParameters(
                        redirect.provider,
                        redirect.accessToken,
                        redirect.accessTokenSecret,
                        mUserEmail,
                        this.getClass().getSimpleName());
                BusProvider.getInstance().post(new RegistrationSocialEvent(parameters));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.email);
                final View v = LayoutInflater.from(getActivity()).inflate(R.layout.email_dialog, null);
                builder.setView(v);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling hides the spinner and sends nothing, ending this attempt.
                        setInSocialProgress(false);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The text is read from the inflated dialog view at the moment OK is
                        // pressed and sent as entered.
                        String email = ((TextView) v.findViewById(R.id.email_dialog_input)).getText().toString();
                        // The outer class reference is needed for the name because inside the
                        // listener 'this' is the anonymous listener.
                        RegistrationSocialParameters parameters = new RegistrationSocialParameters(
                                redirect.provider,
                                redirect.accessToken,
                                redirect.accessTokenSecret,
                                email,
                                BaseAuthenticationFragment.this.getClass().getSimpleName());
                        BusProvider.getInstance().post(new RegistrationSocialEvent(parameters));
                    }
                });
                builder.show();
            }
        }
    }

    private class RequestAccessCallback implements BaseAuthenticator.Callback {

        private RegistrationSocialParameters.Provider mProvider;

        @Override
        public void onSuccess(String accessToken, String accessTokenSecret) {
            // The provider is null only if no token request has set it yet; in that case nothing
            // is posted.
            if (mProvider != null) {
                loginWithSocial(mProvider, accessToken, accessTokenSecret);
                // The spinner stays up while the response to the posted event is awaited.
                setInSocialProgress(true);
            }
            // Clearing the authenticator here stops later activity results from being forwarded
            // for this finished attempt.
            mAuthenticator = null;

        }

        @Override
        public void onCancel() {
            setInSocialProgress(false);
        }

        @Override
        public void onFailure() {
            // A network error toast is shown and the spinner hidden; the authenticator is kept.
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            setInSocialProgress(false);
        }

        @Override
        public void onEmailDescribed(String email) {
            // Kept for onRedirectReceived, which skips the email prompt when this is set.
            mUserEmail = email;
        }

        public void setProvider(RegistrationSocialParameters.Provider provider) {
            this.mProvider = provider;
        }
    }
}
