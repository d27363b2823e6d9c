/*
 * Email-and-password login page that also carries the inherited social sign-in buttons. Default
 * mail and password come from the arguments or, after recreation, from the saved state, and are
 * written into the inputs when the view is built. The login button is enabled while both inputs
 * hold text; pressing it posts a login request on the bus and disables the button. A login error
 * from the bus resets the controls, and a redirect is handed to the shared social handling.
 */
package com.beldarix.progress.ui.fragments.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.network.login.LoginParameters;
import com.squareup.otto.Subscribe;

public class LoginFragment extends BaseAuthenticationFragment {

    /**
     * The same keys serve the arguments bundle and the saved state bundle, so one reader handles
     * both.
     */
    private static final String PASSWORD = "password";
    private static final String MAIL = "mail";

    private EditText mMail;
    private EditText mPassword;
    private Button mLogin;
    /**
     * Empty defaults hold when no bundle is available at all.
     */
    private String mMailDefault = "";
    private String mPasswordDefault = "";


    public static LoginFragment newInstance(
            String mailDefault,
            String passwordDefault
    ) {
        final LoginFragment loginFragment = new LoginFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(MAIL, mailDefault);
        bundle.putString(PASSWORD, passwordDefault);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments so text typed before recreation survives; e.g. arguments
        // mail "a@b" with saved mail "x@y" restores "x@y".
        initFromArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void initFromArguments(Bundle bundle) {
        if (bundle != null) {
            mMailDefault = bundle.getString(MAIL);
            mPasswordDefault = bundle.getString(PASSWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from the container are applied.
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * The inputs are filled before changeButtonEnabled runs, so the first button state reflects
     * the defaults.
     */
    private void initViews() {
        initLoginButton();
        initMailInput();
        initPasswordInput();
        changeButtonEnabled();
        initSocialButtons();
    }

    private void initLoginButton() {
        mLogin = (Button) findViewById(R.id.log_in);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginParameters parameters = new LoginParameters(mMail.getText().toString(), mPassword.getText().toString());
                BusProvider.getInstance().post(new LoginEvent.In(parameters));
                // The button stays disabled until an error event arrives or either input changes,
                // which re-evaluates it through the text watcher.
                setInProgress(true);
            }
        });
    }

    private void setInProgress(boolean progress) {
        mLogin.setEnabled(!progress);
    }

    private void initMailInput() {
        mMail = (EditText) findViewById(R.id.email);
        mMail.setText(mMailDefault);
        mMail.addTextChangedListener(mTextWatcher);
    }

    private void initPasswordInput() {
        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setText(mPasswordDefault);
        mPassword.addTextChangedListener(mTextWatcher);
    }

    private void changeButtonEnabled() {
        // Both inputs must hold text; e.g. mail filled and password empty leaves the button
        // disabled.
        mLogin.setEnabled(!isTextViewEmpty(mPassword) && !isTextViewEmpty(mMail));
    }

    /**
     * One watcher is shared by both inputs; only afterTextChanged acts, re-checking the button on
     * every edit.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonEnabled();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys the arguments use, so initFromArguments reads them back in
        // onCreate.
        outState.putString(MAIL, mMail.getText().toString());
        outState.putString(PASSWORD, mPassword.getText().toString());
    }

    @Subscribe
    public void onErrorDuringLogin(LoginEvent.Out.Error error) {
        // Both the form button and the social spinner are reset since either kind of login may
        // have produced the error; the button then stays disabled if an input is empty.
        setInProgress(false);
        setInSocialProgress(false);
        changeButtonEnabled();
    }

    @Subscribe
    public void onRedirect(final LoginEvent.Out.Redirect redirect) {
        onRedirectReceived(redirect);
    }
}
