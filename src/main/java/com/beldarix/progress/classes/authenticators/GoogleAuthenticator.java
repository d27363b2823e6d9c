/*
 * Supplies the provider string and a request code, distinct from the other authenticators', for
 * the base sign-in flow.
 */
package com.beldarix.progress.classes.authenticators;

import android.app.Activity;

public class GoogleAuthenticator extends BaseAuthenticator {
    public static final int REQUEST_CODE = 1004;

    public GoogleAuthenticator(Activity activity) {
        super(activity, "google", REQUEST_CODE);
    }
}
