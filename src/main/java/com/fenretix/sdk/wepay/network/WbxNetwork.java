/*
 * Single shared holder that gives the SDK the device's connectivity service.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenretix.sdk.wepay.kernel.installer.WbxContext;

/** The SDK's hold on the device's network. */
public final class WbxNetwork {
    private static final WbxNetwork INSTANCE = new WbxNetwork();

    private WbxNetwork() {
    }

    public static WbxNetwork getInstance() {
        return INSTANCE;
    }

    /**
     * The service is fetched again on each call from the application WbxContext tracks at that
     * moment.
     */
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) WbxContext.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
