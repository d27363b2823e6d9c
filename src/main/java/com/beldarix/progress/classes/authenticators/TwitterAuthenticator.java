/*
 * Supplies the provider string and a request code, distinct from the other authenticators', for
 * the base sign-in flow.
 */
package com.beldarix.progress.classes.authenticators;

import android.app.Activity;

public class TwitterAuthenticator extends BaseAuthenticator {
    public static final int REQUEST_CODE = 1003;

    public TwitterAuthenticator(Activity activity) {
        super(activity, "twitter", REQUEST_CODE);
    }
}
