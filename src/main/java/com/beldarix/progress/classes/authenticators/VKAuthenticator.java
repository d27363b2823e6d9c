/*
 * Supplies the provider string and a request code, distinct from the others', for the base sign-in
 * flow.
 */
package com.beldarix.progress.classes.authenticators;

import android.app.Activity;

public class VKAuthenticator extends BaseAuthenticator {
    public static final int REQUEST_CODE = 1001;

    public VKAuthenticator(Activity activity) {
        super(activity, "vk", REQUEST_CODE);
    }
}
