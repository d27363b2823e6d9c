/*
 * Keeps e-mail, password and the auto-login flag in a private preferences file, storing the first
 * two encrypted through EncryptingUtils. Values are read and decrypted once, when get builds an
 * instance. Callers edit the public fields and call save to write them back, and reset clears them
 * and saves at once.
 */
package com.beldarix.progress.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.beldarix.progress.app.SPLog;
import com.beldarix.progress.utils.EncryptingUtils;

public class LoginPreferences {

    public static final String TAG = LoginPreferences.class.getSimpleName();

    private static final String PASSWORD = "password";

    private static final String MAIL = "mail";
    private static final String AUTOLOGIN = "autologin";

    private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    private SharedPreferences mPreferences;

    public String mail;
    public String password;
    public boolean autologin;

    public static LoginPreferences get(Context context) {
        return new LoginPreferences(context.getApplicationContext(), "prefs_login");
    }

    public boolean isSaved() {
        // TextUtils.isEmpty treats null as empty, so both fields must hold text.
        return !TextUtils.isEmpty(mail) && !TextUtils.isEmpty(password);
    }

    public void save() {
        SharedPreferences.Editor editor = mPreferences.edit();

        // If encryption throws, the editor is dropped without a commit, so the stored values stay
        // as they were and only a warning is logged.
        try {
            editor.putString(MAIL, EncryptingUtils.encrypt(ENCRYPTION_KEY, mail));
            editor.putString(PASSWORD, EncryptingUtils.encrypt(ENCRYPTION_KEY, password));
            editor.putBoolean(AUTOLOGIN, autologin);
            editor.commit();
        } catch (Exception e) {
            SPLog.w(TAG, "unable to save encrypted login and password", e);
        }
    }

    public void reset() {
        mail = "";
        password = "";
        autologin = false;

        // Saving right away overwrites what is stored, so a later get also reads the cleared
        // values unless encryption failed.
        save();
    }

    private LoginPreferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        try {
            // Any decrypt failure falls back to empty fields with auto-login off, so the instance
            // is never left half filled.
            mail = EncryptingUtils.decrypt(ENCRYPTION_KEY, mPreferences.getString(MAIL, ""));
            password = EncryptingUtils.decrypt(ENCRYPTION_KEY, mPreferences.getString(PASSWORD, ""));
            autologin = mPreferences.getBoolean(AUTOLOGIN, false);
        } catch (Exception e) {
            SPLog.w(TAG, "unable to restore encrypted login and password", e);
            mail = "";
            password = "";
            autologin = false;
        }
    }
}
