/*
 * Collects a user name, email and password and posts them as a RegistrationEvent on the Otto bus.
 * A ButtonEnabledTextWatcher over the three fields controls whether the button is enabled. A click
 * disables the button until a LoginEvent.Out.Error arrives; the watcher's apply() then sets it
 * again from the field contents. A LoginEvent.Out.Redirect is handed to the base class. Views are
 * looked up in onViewCreated, so the click and bus handlers assume that the view already exists.
 */
package com.beldarix.progress.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.app.events.communication.RegistrationEvent;
import com.beldarix.progress.classes.ButtonEnabledTextWatcher;
import com.beldarix.progress.network.registration.RegistrationParameters;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * User name, email and password registration plus social buttons. The registration button is
 * enabled only when all three fields are non-empty.
 */
public class RegistrationFragment extends BaseAuthenticationFragment {

    private EditText mUsername;
    private EditText mMail;
    private EditText mPassword;
    private Button mRegistration;
    private ButtonEnabledTextWatcher mTextWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mUsername = (EditText) findViewById(R.id.username);
        mMail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        initRegistrationButton();
        // This must come after initRegistrationButton because the watcher needs mRegistration
        // already set; swapping the two calls would hand it a null button.
        mTextWatcher = new ButtonEnabledTextWatcher(Arrays.asList(mUsername, mMail, mPassword), mRegistration);
        // Sets the starting state, so the button begins disabled while the fields are empty.
        mTextWatcher.apply();
        initSocialButtons();
    }

    private void initRegistrationButton() {
        mRegistration = (Button) findViewById(R.id.registration);
        mRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are taken exactly as typed, with no trimming or checks beyond
                // the watcher's non-empty rule.
                RegistrationParameters parameters = new RegistrationParameters(
                        mUsername.getText().toString(),
                        mMail.getText().toString(),
                        mPassword.getText().toString());
                BusProvider.getInstance().post(new RegistrationEvent(parameters));
                // Disabled until an error event re-enables it, as on the login page.
                mRegistration.setEnabled(false);
            }
        });
    }

    @Subscribe
    public void onErrorDuringRegistration(LoginEvent.Out.Error error) {
        // Switches off the base class's social progress state after a failed attempt.
        setInSocialProgress(false);
        // Enables the button again unless a field is empty.
        mTextWatcher.apply();
    }

    @Subscribe
    public void onRedirect(final LoginEvent.Out.Redirect redirect) {
        // Redirect handling is left entirely to the base class.
        onRedirectReceived(redirect);
    }
}
