/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android.EasyTracker),
 * which is not served by Maven Central. It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The app's one tracker. Every call is accepted and dropped.
 */
public class EasyTracker {
    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /**
     * Google Analytics v3 queues this hit for dispatch; here the map goes unread.
     */
    public void send(Map<String, String> params) {
    }

    private EasyTracker() {
    }
}
