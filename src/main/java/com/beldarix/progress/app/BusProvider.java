/*
 * Every caller shares the one static bus from getInstance. Each call to post checks the calling
 * thread: on the main thread the event goes out at once, and from any other thread it is queued on
 * the main looper.
 */
package com.beldarix.progress.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's one event bus. Posts from other threads are handed to the main looper, so
 * handlers always run on the main thread.
 */
public class BusProvider {

    /**
     * Built once when the class loads. getInstance always returns this same object.
     */
    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }

    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            // ANY turns off Otto's own thread check on register and post. The looper check in post
            // is what moves delivery onto the main thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From a background thread the event is only queued, so post returns before any
                // subscriber runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified call reaches Bus.post itself rather than this override.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
