/*
 * Listens for CONNECTIVITY_ACTION broadcasts and, on each one, asks the application singleton to
 * fetch its package config again, passing false.
 */
package krk.timerlock.timervault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registered by TimeLockApplication for connectivity changes: when the connection changes, the
 * remote ad and config values are fetched again (fetchRemoteConfig itself checks the network).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Relies on sInstance being set before the first broadcast arrives. Connecting and
        // disconnecting both trigger a fetch.
        TimeLockApplication.sInstance.fetchConfigForPackage(false);
    }
}
