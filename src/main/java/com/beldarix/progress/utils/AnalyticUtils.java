/*
 * Sends a Google Analytics "ScreenEntered" event for a fragment. The fragment's class name is
 * first rewritten into a readable label. Names containing any of the excluded words are dropped
 * instead. logScreen sends nothing when getHumanReadableString, through getAvailableStringOrNull,
 * returns null.
 */
package com.beldarix.progress.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AnalyticUtils {

    /**
     * Matched as substrings of the rewritten label, so "MainFragment" becomes "Main screen" and is
     * skipped.
     */
    private static final String[] notLoggedFragments = {"Menu", "Main", "Pager"};

    public static void logScreen(Context context, String fragmentName) {
        String readableFragment = getHumanReadableString(fragmentName);
        if (readableFragment == null) {
            return;
        }
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createEvent("ScreenActions", "ScreenEntered", readableFragment, null).build());
    }

    private static String getHumanReadableString(String fragmentName) {
        // fragmentName must not be null. For example, "ProjectItemFragment" becomes "ProjectItem
        // screen", then "Project selected screen".
        String result = fragmentName.replace("Fragment", " screen");
        result = result.replace("Item", " selected");
        result = result.replace("Drag", "");
        result = getAvailableStringOrNull(result);
        return result;
    }

    private static String getAvailableStringOrNull(String fragmentName) {
        for (String badString: notLoggedFragments) {
            if (fragmentName.contains(badString)) {
                return null;
            }
        }

        return fragmentName;
    }

    private AnalyticUtils() {

    }
}
