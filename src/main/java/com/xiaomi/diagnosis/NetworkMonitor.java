package com.xiaomi.diagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the device's connectivity and tells its listener when a network comes up (also once
 * when the listener is set while connected). Paused, it tells nothing until started again.
 */
class NetworkMonitor {
    private Context context;
    private NetworkStateListener listener;
    private boolean registered;
    private boolean paused;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            notifyIfConnected();
        }
    };

    NetworkMonitor(Context context) {
        this.context = context;
    }

    /** Starts (or resumes) watching. */
    void start() {
        paused = false;
        if (!registered && context != null) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    void setListener(NetworkStateListener listener) {
        this.listener = listener;
        notifyIfConnected();
    }

    /** Keeps watching but tells nothing. */
    void pause() {
        paused = true;
    }

    /** Stops watching. */
    void stop() {
        if (registered && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
        }
        registered = false;
    }

    /** Drops the context and listener; the monitor is not used after this. */
    void release() {
        stop();
        listener = null;
        context = null;
    }

    private void notifyIfConnected() {
        NetworkStateListener l = listener;
        if (!paused && registered && l != null && NetUtils.isConnected(context)) {
            l.onNetworkAvailable();
        }
    }
}
