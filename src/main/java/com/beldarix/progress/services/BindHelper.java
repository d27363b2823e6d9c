/*
 * Holds a list of service classes and binds or releases them all in one call. keep adds entries.
 * onBind binds each unbound entry with BIND_AUTO_CREATE, and onUnbind releases each bound one, so
 * activities call these two from onStart and onStop. Each entry is its own ServiceConnection and
 * records whether its bind succeeded.
 */
package com.beldarix.progress.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps services bound between onBind and onUnbind, creating them when needed. Services are
 * registered with keep before the first onBind; a listener hears when its connection is up.
 */
public class BindHelper {

    public interface OnServiceConnectedListener {
        void onServiceConnected();
    }

    private final List<KeptService> mServices = new ArrayList<>();

    /**
     * Registers with no listener. Every call adds an entry, so a class kept twice is bound twice.
     */
    public void keep(Class<?> serviceClass) {
        keep(serviceClass, null);
    }

    public void keep(Class<?> serviceClass, OnServiceConnectedListener listener) {
        mServices.add(new KeptService(serviceClass, listener));
    }

    public void onBind(Context context) {
        for (KeptService service : mServices) {
            // Skips entries that are already bound, so a second onBind without an onUnbind binds
            // nothing new.
            if (!service.mBound) {
                // bindService returns false when the service can't be bound. The entry then stays
                // unbound, and onUnbind leaves it alone.
                service.mBound = context.bindService(new Intent(context, service.mServiceClass),
                        service, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public void onUnbind(Context context) {
        for (KeptService service : mServices) {
            if (service.mBound) {
                // Must be the same connection object that was passed to bindService, which is why
                // each entry is its own ServiceConnection.
                context.unbindService(service);
                service.mBound = false;
            }
        }
    }

    private static class KeptService implements ServiceConnection {
        private final Class<?> mServiceClass;
        private final OnServiceConnectedListener mListener;
        private boolean mBound;

        KeptService(Class<?> serviceClass, OnServiceConnectedListener listener) {
            mServiceClass = serviceClass;
            mListener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on every connection, including a reconnect after the service process restarts.
            if (mListener != null) {
                mListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
