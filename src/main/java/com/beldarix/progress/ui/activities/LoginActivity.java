/*
 * Shows the login start page, and on either of two buttons a pager on its login or registration
 * page, reusing the pager if one is already shown. It keeps CommunicationService bound while
 * started and passes social sign-in results on to the pager. On LoginEvent replies it either moves
 * to MainActivity or shows the reason in an alert.
 */
package com.beldarix.progress.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beldarix.progress.R;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.services.BindHelper;
import com.beldarix.progress.services.CommunicationService;
import com.beldarix.progress.ui.fragments.login.LoginMainFragment;
import com.beldarix.progress.ui.fragments.login.LoginPagerFragment;
import com.squareup.otto.Subscribe;

/**
 * Login screen: LoginMainFragment first, then LoginPagerFragment on its login or registration
 * page, chosen by the two buttons below the container.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in onStart and released in onStop, as in MainActivity.
     */
    private BindHelper mBindHelper = new BindHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the sliding-menu gesture that comes with BaseActivity.
        getSlidingMenu().setSlidingEnabled(false);
        setContentView(R.layout.activity_login);
        // Registered before onStart, so the first onBind finds the service in the list.
        mBindHelper.keep(CommunicationService.class);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.registration).setOnClickListener(this);

        // Only on a fresh start: after recreation, the restored fragment is already in the
        // container.
        if (savedInstanceState == null) {
            commitFragment(R.id.main_container, new LoginMainFragment(), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBindHelper.onBind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBindHelper.onUnbind(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Page 0 is login and page 1 is registration, in the order LoginPagerFragment
                // uses.
                showPage(0);
                break;
            case R.id.registration:
                showPage(1);
                break;
        }
    }

    /**
     * Switches the pager to the page while it shows. Otherwise opens it on that page, filled
     * with the saved login, on the back stack so Back returns to LoginMainFragment.
     */
    private void showPage(int page) {
        // The pager is looked up by its class as the tag, so at most one is expected in the
        // container.
        LoginPagerFragment pager = (LoginPagerFragment) getFragmentByTag(LoginPagerFragment.class);
        if (pager != null) {
            // Keeps the current fragment and back stack and changes only the page.
            pager.setPageNumber(page);
        } else {
            // The saved mail and password prefill the pager's fields.
            LoginPreferences loginPreferences = LoginPreferences.get(this);
            commitFragment(R.id.main_container,
                    LoginPagerFragment.newInstance(loginPreferences.mail, loginPreferences.password, page), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social sign-in answers here; the pager hands it to the page that asked.
        LoginPagerFragment pager = (LoginPagerFragment) getFragmentByTag(LoginPagerFragment.class);
        if (pager != null) {
            // The data intent is forwarded unchanged, so an authenticator's own request code check
            // decides who handles it.
            pager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onLoginSuccess(LoginEvent.Out.Success event) {
        // Any login success, including replies to registration and social sign-in, opens the main
        // screen.
        startNextScreen(MainActivity.class);
    }

    @Subscribe
    public void onLoginError(LoginEvent.Out.Error event) {
        // The failure stays on this screen, and the reason text is shown as posted.
        showAlert(event.reason, true);
    }
}
