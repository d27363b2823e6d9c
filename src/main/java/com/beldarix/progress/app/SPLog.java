/*
 * Static logging helpers at the verbose, debug and warning levels. Only the one-argument v uses
 * the fixed app tag.
 */
package com.beldarix.progress.app;

import android.util.Log;

/**
 * App logging through android.util.Log. A null message is logged as "null".
 */
public class SPLog {

    /**
     * Used only by v(String). The other methods take the caller's tag.
     */
    private static final String TAG = "Progress";

    /**
     * Private, so the class is used only through its static methods.
     */
    private SPLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, String.valueOf(msg), throwable);
    }
}
