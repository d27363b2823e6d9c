/*
 * Checks on Robolectric that LoginPreferences keeps mail, password and auto-login across separate
 * get calls. It also checks that save never writes the mail or password as plain text into the
 * prefs_login store. A stored value that cannot be read back must fall back to empty fields. Every
 * social Provider must survive the trip through its saved string and back.
 */
package com.beldarix.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.beldarix.progress.data.LoginPreferences;
import com.beldarix.progress.network.registration.RegistrationSocialParameters;
import com.beldarix.progress.network.registration.RegistrationSocialParameters.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the login jobs rest on: the saved login and the saved social provider. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Robolectric gives each test a new application, so each test starts with an empty prefs_login
     * store.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void savedLoginRoundTrip() {
        LoginPreferences preferences = LoginPreferences.get(mApp);
        preferences.mail = "ann@mail.example";
        preferences.password = "pässword";
        preferences.autologin = true;
        // save writes the fields to prefs_login, which the fresh get below and the raw reads after
        // it both depend on.
        preferences.save();

        LoginPreferences restored = LoginPreferences.get(mApp);
        assertEquals("ann@mail.example", restored.mail);
        assertEquals("pässword", restored.password);
        assertTrue(restored.autologin);
        assertTrue(restored.isSaved());
        // The store is read directly: the stored mail and password must differ from the plain
        // text, so save changes them before writing.
        SharedPreferences stored = mApp.getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
        assertNotEquals("ann@mail.example", stored.getString("mail", ""));
        assertNotEquals("pässword", stored.getString("password", ""));

        // After reset, a new get must report that nothing is saved.
        restored.reset();
        assertFalse(LoginPreferences.get(mApp).isSaved());
    }

    /** A stored value that doesn't decrypt gives empty fields and no auto-login. */
    @Test
    public void undecryptableLoginFallsBackToEmpty() {
        LoginPreferences preferences = LoginPreferences.get(mApp);
        preferences.mail = "ann@mail.example";
        preferences.password = "secret";
        preferences.autologin = true;
        preferences.save();
        // Only the password is overwritten, with a value save did not write. Yet the whole login
        // is dropped: mail is empty and auto-login is off too.
        mApp.getSharedPreferences("prefs_login", Context.MODE_PRIVATE).edit().putString("password", "c2VjcmV0").commit();

        LoginPreferences restored = LoginPreferences.get(mApp);
        assertEquals("", restored.mail);
        assertEquals("", restored.password);
        assertFalse(restored.autologin);
        assertFalse(restored.isSaved());
    }

    /** A saved social sign-in names its provider so that auto-login finds the same one. */
    @Test
    public void savedProviderNamesRoundTrip() {
        // The loop covers every enum value, so a Provider added later fails here unless both
        // conversions know its name.
        for (Provider provider : Provider.values()) {
            assertEquals(provider, RegistrationSocialParameters.providerFromString(
                    RegistrationSocialParameters.providerToString(provider)));
        }
    }
}
