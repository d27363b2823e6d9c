/*
 * Starts a sign-in activity for one provider and turns its result into callbacks. getAccessTokens
 * stores the callback and launches the screen. The owning activity must pass its onActivityResult
 * calls on, where the request code picks out the right authenticator. Each subclass supplies only
 * its provider string and its request code.
 */
package com.beldarix.progress.classes.authenticators;

import android.app.Activity;
import android.content.Intent;

import standin.signin.SignInActivity;

/**
 * Gets a provider's access token through its sign-in screen, started for a result from the
 * activity. The activity hands the result back through onActivityResult; results for other request
 * codes are ignored.
 */
public abstract class BaseAuthenticator {

    public interface Callback {
        void onSuccess(String accessToken, String accessTokenSecret);

        void onCancel();

        void onFailure();

        /**
         * Called before onSuccess when the provider shares the account's e-mail.
         */
        void onEmailDescribed(String email);
    }

    private final Activity mActivity;
    private final String mProvider;
    private final int mRequestCode;
    /**
     * Set by getAccessTokens. Until then onActivityResult does nothing, and a later call replaces
     * the earlier callback.
     */
    private Callback mCallback;

    protected BaseAuthenticator(Activity activity, String provider, int requestCode) {
        mActivity = activity;
        mProvider = provider;
        mRequestCode = requestCode;
    }

    public void getAccessTokens(Callback callback) {
        mCallback = callback;
        Intent intent = new Intent(mActivity, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_PROVIDER, mProvider);
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other authenticators, so several can share one
        // activity.
        if (requestCode != mRequestCode || mCallback == null) {
            return;
        }
        // Any result other than RESULT_OK, including the user backing out, counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            mCallback.onCancel();
            return;
        }
        // A missing data intent or a missing token is reported as a failure, unlike a cancel.
        String accessToken = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCESS_TOKEN);
        if (accessToken == null) {
            mCallback.onFailure();
            return;
        }
        // The e-mail is reported first, so the callback already has it when onSuccess arrives. The
        // secret may be null.
        String email = data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        if (email != null) {
            mCallback.onEmailDescribed(email);
        }
        mCallback.onSuccess(accessToken, data.getStringExtra(SignInActivity.EXTRA_ACCESS_TOKEN_SECRET));
    }
}
