/*
 * Adds SplashFragment once and then waits on the bus. A login screen request, a login failure or a
 * redirect opens LoginActivity, while a login success opens MainActivity. Which of these events
 * arrives is decided outside this class.
 */
package com.beldarix.progress.ui.activities;

import android.os.Bundle;

import com.beldarix.progress.R;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.app.events.navigation.StartLoginActivityEvent;
import com.beldarix.progress.ui.fragments.SplashFragment;
import com.squareup.otto.Subscribe;

/**
 * Launcher screen. It shows SplashFragment and opens the next screen when the splash or its
 * auto-login is over. SplashFragment keeps the communication service bound itself.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sliding menu off, as on the other screens shown before login.
        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.layout_default_frame);
        // A recreated activity keeps its restored fragment instead of adding a second one.
        if (savedInstanceState == null) {
            commitFragment(R.id.default_frame_container, new SplashFragment(), false);
        }
    }

    @Subscribe
    public void onStartLoginActivity(StartLoginActivityEvent event) {
        // Each handler here leaves the splash for one target through BaseActivity's
        // startNextScreen.
        startNextScreen(LoginActivity.class);
    }

    @Subscribe
    public void onLoginSuccess(LoginEvent.Out.Success event) {
        startNextScreen(MainActivity.class);
    }

    @Subscribe
    public void onLoginError(LoginEvent.Out.Error event) {
        // A failed auto-login falls back to the login screen.
        startNextScreen(LoginActivity.class);
    }

    @Subscribe
    public void onLoginRedirect(LoginEvent.Out.Redirect event) {
        // A saved social sign-in the server no longer knows falls back to the login screen too.
        startNextScreen(LoginActivity.class);
    }
}
