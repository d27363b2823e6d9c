/*
 * Keeps a bound service alive across short gaps between clients: it starts the service on itself
 * at construction, and each unbind schedules stopSelf after a delay that a later bind or rebind
 * cancels.
 */
package com.beldarix.progress.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;

import com.beldarix.progress.app.SPLog;

public class StableBoundServiceHelper {
    private static final String TAG = StableBoundServiceHelper.class.getSimpleName();

    private Service mBoundService;

    private Runnable mUndoKeepRunnable = new Runnable() {
        @Override
        public void run() {
            keepService(false);
        }
    };

    /**
     * Made without a Looper, so it posts to the looper of the thread that builds the helper, which
     * must have one.
     */
    private Handler mHandler = new Handler();

    /**
     * In milliseconds, so 10 seconds by default.
     */
    private int mStableTime = 10000;

    public StableBoundServiceHelper(Service service) {
        mBoundService = service;
        keepService(true);
    }

    public void onBind() {
        SPLog.v(TAG, "onBind");
        mHandler.removeCallbacks(mUndoKeepRunnable);
    }

    public void onRebind() {
        SPLog.v(TAG, "onRebind");
        mHandler.removeCallbacks(mUndoKeepRunnable);
    }

    public boolean onUnbind() {
        mHandler.postDelayed(mUndoKeepRunnable, mStableTime);
        // When the service's onUnbind passes this true back, the system calls onRebind for later
        // binds.
        return true;
    }

    /**
     * Only later unbinds use the new delay; a stop already scheduled keeps its old time.
     */
    public final void setStableTime(int stableTimeMs) {
        mStableTime = stableTimeMs;
    }

    private void keepService(boolean keep) {
        SPLog.v(TAG, "keepService " + keep);
        if (keep) {
            mBoundService.startService(new Intent(mBoundService.getApplicationContext(), mBoundService.getClass()));
        } else {
            mBoundService.stopSelf();
        }
    }
}
