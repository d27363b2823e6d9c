/*
 * Shows the splash screen, then logs in automatically or opens the login screen. If a saved login
 * has auto-login enabled, the login request is posted once the communication service is bound.
 * Otherwise a countdown of about 1.5 seconds posts StartLoginActivityEvent. The service is bound
 * in onStart and unbound in onStop, and onStop also cancels the countdown. The remaining time is
 * kept across pause and resume.
 */
package com.beldarix.progress.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.LoginEvent;
import com.beldarix.progress.app.events.communication.RegistrationSocialEvent;
import com.beldarix.progress.app.events.navigation.StartLoginActivityEvent;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.data.LoginSocialPreferences;
import com.beldarix.progress.network.login.LoginParameters;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;
import com.beldarix.progress.services.BindHelper;
import com.beldarix.progress.services.CommunicationService;

public class SplashFragment extends BaseFragment {

    public static final String TAG = SplashFragment.class.getSimpleName();

    private LoginPreferences mLoginPreferences;

    private LoginSocialPreferences mLoginSocialPreferences;

    private CountDownTimer mTimer;
    /**
     * Milliseconds left on the countdown, starting at 1500. Each tick updates it, so a timer
     * created on resume uses what remains.
     */
    private long mPlayback = 1500;

    private BindHelper mBindHelper = new BindHelper();

    /**
     * Runs when the service connects. It logs in only when auto-login is on; otherwise the
     * countdown started in onResume handles navigation.
     */
    private BindHelper.OnServiceConnectedListener listener = new BindHelper.OnServiceConnectedListener() {
        @Override
        public void onServiceConnected() {
            if (isAutoLogin()) {
                login();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginPreferences = LoginPreferences.get(getActivity());
        mLoginSocialPreferences = LoginSocialPreferences.get(getActivity());

        // Registers the service class and this listener before onStart binds.
        mBindHelper.keep(CommunicationService.class, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        mBindHelper.onBind(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();

        // With auto-login on, no timer is started, so this fragment posts no
        // StartLoginActivityEvent on that path.
        if (!isAutoLogin()) {
            mTimer = createTimer(mPlayback);
            mTimer.start();
        }
    }

    private void login() {
        // Saved social credentials take precedence, even when only the mail login has auto-login
        // set.
        if (mLoginSocialPreferences.isSaved()) {
            loginSocial();
        } else {
            loginUsually();
        }
    }

    private void loginSocial() {
        RegistrationSocialParameters.Provider provider = RegistrationSocialParameters
                .providerFromString(mLoginSocialPreferences.provider);
        RegistrationSocialParameters registrationSocialParameters =
                new RegistrationSocialParameters(provider,
                        mLoginSocialPreferences.accessToken,
                        mLoginSocialPreferences.accessTokenSecret,
                        mLoginSocialPreferences.mail, null);


        BusProvider.getInstance().post(new RegistrationSocialEvent(registrationSocialParameters));
    }

    private void loginUsually() {
        LoginParameters loginParameters = new LoginParameters(mLoginPreferences.mail, mLoginPreferences.password);
        BusProvider.getInstance().post(new LoginEvent.In(loginParameters));
    }

    private boolean isAutoLogin() {
        // True when either saved login, mail or social, has auto-login enabled.
        return (mLoginPreferences.isSaved() && mLoginPreferences.autologin)
                || (mLoginSocialPreferences.isSaved() && mLoginSocialPreferences.autologin);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling keeps onFinish from opening the login screen after the fragment stops. The
        // binding made in onStart is released just after.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mBindHelper.onUnbind(getActivity());
    }

    private CountDownTimer createTimer(final long playback) {
        // Ticks every 1000 ms over the remaining time, and onFinish posts the event that opens the
        // login activity.
        return new CountDownTimer(playback, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stores what remains. A tick with 1500 ms left stores 1500, so resuming after it
                // starts a 1500 ms timer.
                mPlayback = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                BusProvider.getInstance().post(new StartLoginActivityEvent());
            }
        };
    }
}
