/*
 * Registers a default-network callback when the activity is created and unregisters it when the
 * activity is destroyed. A loss sets a flag, and the next available network calls the listener
 * only if that flag was set. So the network reported right after registration does not fire the
 * listener. Both callbacks move to the UI thread, so the flag and the listener are only touched on
 * one thread.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.function.Blocker;

/** Follows the default network from the screen's creation to its end; a network that comes back is told on the main thread. */
public class NetworkChangeCompatDelegateImpl implements NetworkChangeCompatDelegate {
    private Blocker listener;
    private ConnectivityManager connectivityManager;
    private boolean lost;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            AndroidX.runOnUiThread(() -> {
                // The flag is reset after every available report, so one loss gives at most one
                // call.
                if (lost && listener != null) listener.block();
                lost = false;
            });
        }

        @Override
        public void onLost(Network network) {
            AndroidX.runOnUiThread(() -> lost = true);
        }
    };

    @Override
    public void setOnNetworkAvailableListener(Blocker listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (connectivityManager != null) connectivityManager.unregisterNetworkCallback(callback);
        // Dropped so the destroyed screen's listener is no longer held or called.
        listener = null;
    }
}
