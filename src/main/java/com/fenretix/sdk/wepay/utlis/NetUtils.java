/*
 * Reports connectivity. The result is false for a null context, a missing ConnectivityManager or
 * no active network; otherwise it is whether the active network is connected.
 */
package com.fenretix.sdk.wepay.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network. */
public final class NetUtils {
    private NetUtils() {
    }

    /** Whether a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
