/*
 * Launches SplashActivity through Host as the launcher would and moves the main looper's clock on
 * by 1600 ms. After that, the login screen must be on top and the splash finishing.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertTrue;

import com.beldarix.progress.ui.activities.LoginActivity;
import com.beldarix.progress.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

/** The launcher screen shows the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Host starts the server and binds the service. tearDown ends every screen and the service
     * after each test.
     */
    private final Host mHost = new Host();

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void splashThenLoginScreen() {
        SplashActivity splash = mHost.launch(SplashActivity.class);
        assertTrue(splash.findViewById(R.id.default_frame_container).isShown());
        assertTrue(mHost.top() instanceof SplashActivity);

        mHost.run(1600);

        assertTrue(mHost.top() instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertTrue(mHost.top().findViewById(R.id.login).isShown());
    }
}
