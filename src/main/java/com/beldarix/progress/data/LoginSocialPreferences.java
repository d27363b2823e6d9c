/*
 * Keeps a social sign-in in a private preferences file as plain strings: provider name, access
 * token and secret, e-mail, plus the auto-login flag. get builds a fresh instance that reads every
 * value once. Callers change the public fields and call save, and reset empties them and writes
 * that at once. Separate instances do not share field state.
 */
package com.beldarix.progress.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginSocialPreferences {

    public static final String TAG = LoginSocialPreferences.class.getSimpleName();

    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_TOKEN_SECRET = "access_token_secret";
    private static final String AUTOLOGIN = "autologin";

    private static final String MAIL = "mail";
    private static final String PROVIDER = "provider";

    private SharedPreferences mPreferences;

    public String provider;
    public String accessToken;
    public String accessTokenSecret;
    public String mail;
    public boolean autologin;

    public static LoginSocialPreferences get(Context context) {
        return new LoginSocialPreferences(context.getApplicationContext(), "prefs_login_social");
    }

    public boolean isSaved() {
        // Only provider and access token decide whether a login is stored; the secret and the mail
        // may be empty.
        return !TextUtils.isEmpty(provider) && !TextUtils.isEmpty(accessToken);
    }

    public void save() {
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString(MAIL, mail);
        editor.putString(PROVIDER, provider);
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(ACCESS_TOKEN_SECRET, accessTokenSecret);
        editor.putBoolean(AUTOLOGIN, autologin);

        // commit writes all five values together before returning.
        editor.commit();
    }

    public void reset() {
        mail = "";
        provider = "";
        accessToken = "";
        accessTokenSecret = "";
        autologin = false;

        save();
    }

    private LoginSocialPreferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // Missing keys read as empty strings with auto-login off, so isSaved is false on first
        // use.
        mail = mPreferences.getString(MAIL, "");
        provider = mPreferences.getString(PROVIDER, "");
        accessToken = mPreferences.getString(ACCESS_TOKEN, "");
        accessTokenSecret = mPreferences.getString(ACCESS_TOKEN_SECRET, "");
        autologin = mPreferences.getBoolean(AUTOLOGIN, false);
    }
}
