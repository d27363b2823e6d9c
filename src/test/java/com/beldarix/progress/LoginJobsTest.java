/*
 * Tests of logging in, registering, auto-login, social sign-in and logging out, driven through the
 * real activities under Robolectric. Each test seeds what it needs on the server with JobSupport's
 * helpers, opens the login screen on one page of its pager, types into that page's views and taps.
 * It then waits either for MainActivity with the feeds shown or for an alert, and checks
 * LoginPreferences, LoginSocialPreferences and DataContext. Social sign-in passes through
 * SignInActivity, whose account field and sign-in or cancel buttons decide how it ends.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.data.LoginSocialPreferences;
import com.beldarix.progress.ui.activities.BaseActivity;
import com.beldarix.progress.ui.activities.LoginActivity;
import com.beldarix.progress.ui.activities.MainActivity;
import com.beldarix.progress.ui.activities.SplashActivity;
import com.beldarix.progress.ui.fragments.FeedsFragment;
import com.beldarix.progress.ui.fragments.login.LoginFragment;
import com.beldarix.progress.ui.fragments.login.LoginPagerFragment;
import com.beldarix.progress.ui.fragments.login.RegistrationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.signin.SignInActivity;

/** Log in, register, auto-login, social sign-in, log out. */
public class LoginJobsTest extends JobSupport {

    /** The login screen opened on its login (R.id.login) or registration (R.id.registration) page. */
    private View openPage(int button, Class<? extends Fragment> page) {
        // The launch must come before page, which taps a button on the top activity.
        host.launch(LoginActivity.class);
        return page(button, page);
    }

    /** Taps the login screen's button and gives the page of the pager that shows. */
    private View page(int button, Class<? extends Fragment> page) {
        // After the tap, the pager fragment is found by tag, and its child fragments are searched
        // for the first one of the given class. getUserVisibleHint must be true, meaning the pager
        // shows that page. If no child matches, an AssertionError names the class.
        tap(button);
        LoginPagerFragment pager = (LoginPagerFragment)
                ((BaseActivity) host.top()).getFragmentByTag(LoginPagerFragment.class);
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                assertTrue("page not shown", fragment.getUserVisibleHint());
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * The search is kept within one page because the login and registration pages both have
     * R.id.email and R.id.password, and a search over the whole activity could reach the other
     * page.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private MainActivity waitForMain() {
        // host.describe() is the failure message, so a timeout shows what the host was doing. Once
        // settled, the feeds fragment must be visible.
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof MainActivity));
        host.settle();
        MainActivity main = (MainActivity) host.top();
        assertTrue(main.getFragmentByTag(FeedsFragment.class).isVisible());
        return main;
    }

    /** The shown alert's message, after the app's answer came. */
    private String alertMessage() {
        // The wait needs both an alert and for it to be showing, because the message is only there
        // once the server's answer has come.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void logIn() {
        User user = newUser("Login");
        View page = openPage(R.id.login, LoginFragment.class);
        type(page, R.id.email, user.email);
        type(page, R.id.password, user.password);
        tap(page.findViewById(R.id.log_in));

        waitForMain();
        assertEquals(user.id, DataContext.getInstance().getUserInfo().id);
        LoginPreferences saved = LoginPreferences.get(host.app);
        assertEquals(user.email, saved.mail);
        assertEquals(user.password, saved.password);
        assertTrue(saved.autologin);
        // The raw stored value must be non-empty and must not contain the plain password. This
        // checks that the preferences do not keep the password as typed, while the fields read
        // above still give it back.
        String stored = host.app.getSharedPreferences("prefs_login", Context.MODE_PRIVATE).getString("password", "");
        assertFalse(stored.isEmpty() || stored.contains(user.password));
    }

    @Test
    public void logInRefused() {
        User user = newUser("Refused");
        View page = openPage(R.id.login, LoginFragment.class);
        View button = page.findViewById(R.id.log_in);
        // The button stays disabled until both the e-mail and the password have text.
        assertFalse(button.isEnabled());
        type(page, R.id.email, user.email);
        assertFalse(button.isEnabled());
        type(page, R.id.password, "wrong");
        assertTrue(button.isEnabled());

        tap(button);
        // The exact text comes from the server's answer.
        assertEquals("Incorrect email or password.", alertMessage());
        assertTrue(button.isEnabled());
        assertTrue(host.top() instanceof LoginActivity);
        // A refused login saves nothing.
        assertFalse(LoginPreferences.get(host.app).isSaved());
    }

    @Test
    public void register() {
        View page = openPage(R.id.registration, RegistrationFragment.class);
        View button = page.findViewById(R.id.registration);
        type(page, R.id.username, "Newcomer");
        // nanoTime keeps the e-mail unique across runs, while the username stays fixed so it can
        // be checked at 339.
        type(page, R.id.email, "newcomer" + System.nanoTime() + "@mail.example");
        // The password is still empty here, so the button must be disabled.
        assertFalse(button.isEnabled());
        type(page, R.id.password, "secret2");
        tap(button);

        waitForMain();
        assertEquals("Newcomer", DataContext.getInstance().getProfile().username);
        assertTrue(LoginPreferences.get(host.app).autologin);
    }

    @Test
    public void registerTakenEmail() {
        User user = newUser("Taken");
        View page = openPage(R.id.registration, RegistrationFragment.class);
        View button = page.findViewById(R.id.registration);
        type(page, R.id.username, "Other");
        type(page, R.id.email, user.email);
        type(page, R.id.password, "secret2");
        tap(button);

        // The message quotes the taken e-mail inside double quotes.
        assertEquals("Email \"" + user.email + "\" has already been taken.", alertMessage());
        assertTrue(button.isEnabled());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void autoLogin() {
        User user = newUser("Auto");
        signIn(user);
        assertEquals(user.id, DataContext.getInstance().getUserInfo().id);
        assertEquals(user.name, DataContext.getInstance().getProfile().username);
    }

    /** A saved social sign-in logs in at start; one the server doesn't know opens the login screen. */
    @Test
    public void autoLoginSocial() {
        User user = newUser("AutoSocial");
        LoginSocialPreferences social = LoginSocialPreferences.get(host.app);
        // The social login is saved before the server knows this token, so the first launch must
        // end on the login screen.
        social.provider = "twitter";
        social.accessToken = "token-twitter-" + user.name;
        social.accessTokenSecret = "secret-" + user.name;
        social.autologin = true;
        social.save();
        host.launch(SplashActivity.class);
        assertTrue(host.describe(), host.waitFor(() -> host.top() instanceof LoginActivity));

        // Sent without user credentials, this links the token and secret to the user's e-mail on
        // the server. The second launch can then log in with the same saved social login.
        api("user/socialLogin", "provider", "twitter", "access_token", "token-twitter-" + user.name,
                "access_token_secret", "secret-" + user.name, "email", user.email);
        host.launch(SplashActivity.class);
        waitForMain();
        assertEquals(user.id, DataContext.getInstance().getUserInfo().id);
    }

    /** Each button starts its provider's sign-in; a cancel there hides the spinner. */
    @Test
    public void socialButtonsStartSignIn() {
        View page = openPage(R.id.login, LoginFragment.class);
        View spinner = page.findViewById(R.id.social_loading);
        // Parallel arrays: buttons[i] must start the sign-in with providers[i] as its extra.
        int[] buttons = {R.id.vk, R.id.facebook, R.id.twitter, R.id.google};
        String[] providers = {"vk", "facebook", "twitter", "google"};
        for (int i = 0; i < buttons.length; i++) {
            tap(page.findViewById(buttons[i]));
            assertTrue(host.top() instanceof SignInActivity);
            assertEquals(providers[i], host.top().getIntent().getStringExtra(SignInActivity.EXTRA_PROVIDER));
            assertEquals(View.VISIBLE, spinner.getVisibility());

            // Cancelling returns to the login screen, and the spinner the tap showed must be gone.
            tap(SignInActivity.ID_CANCEL);
            assertTrue(host.top() instanceof LoginActivity);
            assertEquals(View.GONE, spinner.getVisibility());
        }

        // signed in without a token: the sign-in failed
        tap(page.findViewById(R.id.vk));
        // No account is typed, so the sign-in has no token; the spinner must hide, and a network
        // error toast is expected.
        tap(SignInActivity.ID_SIGN_IN);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(host.app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialSignInKnownAccount() {
        User user = newUser("Social");
        // Links the facebook token to the user's e-mail before the app signs in, so the server
        // knows the account and asks for no e-mail.
        api("user/socialLogin", "provider", "facebook", "access_token", "token-facebook-" + user.name,
                "email", user.email);
        View page = openPage(R.id.login, LoginFragment.class);
        tap(page.findViewById(R.id.facebook));
        type(SignInActivity.ID_ACCOUNT, user.name);
        tap(SignInActivity.ID_SIGN_IN);

        waitForMain();
        assertEquals(user.id, DataContext.getInstance().getUserInfo().id);
        LoginSocialPreferences social = LoginSocialPreferences.get(host.app);
        assertEquals("facebook", social.provider);
        assertTrue(social.autologin);
    }

    @Test
    public void socialSignInAsksForEmail() {
        String account = "vkuser" + System.nanoTime();
        View page = openPage(R.id.login, LoginFragment.class);
        tap(page.findViewById(R.id.vk));
        type(SignInActivity.ID_ACCOUNT, account);
        tap(SignInActivity.ID_SIGN_IN);

        // With an account the server doesn't know, the app shows a dialog that asks for an e-mail.
        // Its positive button sends the one typed into it.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) prompt.findViewById(R.id.email_dialog_input)).setText(account + "@mail.example");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForMain();
        assertEquals(account, DataContext.getInstance().getProfile().username);
        // The vk button's extra is "vk" (see socialButtonsStartSignIn), but the saved provider is
        // expected as "vkontakte".
        assertEquals("vkontakte", LoginSocialPreferences.get(host.app).provider);
    }

    /** On the registration page; the provider gives the e-mail, so none is asked for. */
    @Test
    public void socialSignInWithProvidersEmail() {
        String account = "guser" + System.nanoTime();
        View page = openPage(R.id.registration, RegistrationFragment.class);
        tap(page.findViewById(R.id.google));
        type(SignInActivity.ID_ACCOUNT, account + "@mail.example");
        tap(SignInActivity.ID_SIGN_IN);

        waitForMain();
        assertEquals(account, DataContext.getInstance().getProfile().username);
        assertEquals("google", LoginSocialPreferences.get(host.app).provider);
        // No alert at all must have been made in this test, because a Google account gives its
        // e-mail.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logOut() {
        User user = newUser("Leaving");
        MainActivity main = signIn(user);
        // The side menu is opened and settled before the tap, because tap asserts that the logout
        // item is shown.
        main.toggle();
        host.settle();
        tap(R.id.menu_logout);

        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity));
        // The main screen finishes, and no other screen stays under the login screen.
        assertTrue(main.isFinishing());
        assertFalse(LoginPreferences.get(host.app).autologin);
        assertFalse(LoginSocialPreferences.get(host.app).isSaved());
        // Logging out clears the user's data.
        assertTrue(DataContext.getInstance().isEmpty());

        host.launch(SplashActivity.class);
        // The host runs for a fixed amount rather than until a condition holds, so the check is of
        // the screen left at the end: with autologin off, the splash must stop at the login
        // screen.
        host.run(1600);
        assertTrue(host.describe(), host.top() instanceof LoginActivity);
        View page = page(R.id.login, LoginFragment.class);
        // Only autologin was turned off, and the saved e-mail is still there to fill in the login
        // page.
        assertEquals(user.email, ((TextView) page.findViewById(R.id.email)).getText().toString());
    }
}
