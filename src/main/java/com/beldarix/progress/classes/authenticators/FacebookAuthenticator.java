/*
 * Supplies the provider string and a request code, distinct from the other authenticators', for
 * the base sign-in flow.
 */
package com.beldarix.progress.classes.authenticators;

import android.app.Activity;

public class FacebookAuthenticator extends BaseAuthenticator {
    public static final int REQUEST_CODE = 1002;

    public FacebookAuthenticator(Activity activity) {
        super(activity, "facebook", REQUEST_CODE);
    }
}
