/*
 * Runs onUpdate again and again on a Handler. start posts the first run at once, and each run
 * calls onUpdate and then schedules itself again after the delay in milliseconds. stop removes
 * every pending run, and an optional user object is kept for subclasses.
 */
package com.beldarix.progress.classes;

import android.os.Handler;

public abstract class SmartUpdater implements Runnable {

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the updater,
     * which must have a Looper; every update runs on that thread.
     */
    private Handler mHandler = new Handler();
    private int mDelayBetweenUpdates;
    private Object mUserData;

    public SmartUpdater(int delayBetweenUpdates) {
        mDelayBetweenUpdates = delayBetweenUpdates;
    }

    public SmartUpdater(int delayBetweenUpdates, Object userData) {
        mDelayBetweenUpdates = delayBetweenUpdates;
        mUserData = userData;
    }

    protected abstract void onUpdate();

    public void start() {
        mHandler.post(this);
    }

    public void stop() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        onUpdate();
        mHandler.postDelayed(this, mDelayBetweenUpdates);
    }

    public void setUserData(Object userData) {
        this.mUserData = userData;
    }

    public Object getUserData() {
        return mUserData;
    }
}
