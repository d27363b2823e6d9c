/*
 * Builds a one-line debug string for an Intent: action, component, and each extra as "key [k]:
 * value" separated by commas, or "no extras". A null intent yields the text "null".
 */
package com.beldarix.progress.utils;

import android.content.Intent;
import android.os.Bundle;

public class LogUtils {
    public static String logIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }

        StringBuilder result = new StringBuilder();
        result.append("Intent{");
        result.append("action: " + intent.getAction() + ", ");
        result.append("component: " + intent.getComponent() + ", ");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            result.append("extras: ");

            // Puts a comma only between entries, never before the first.
            boolean isFirstItem = true;
            for (String key : extras.keySet()) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    result.append(", ");
                }

                // String concatenation turns a null extra value into "null" instead of throwing.
                result.append("key [" + key +"]: " + extras.get(key));
            }
        } else {
            result.append("no extras");
        }

        result.append("}");

        return result.toString();
    }
}
