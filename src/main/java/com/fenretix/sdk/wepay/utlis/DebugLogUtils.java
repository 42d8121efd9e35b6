package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

/** The SDK's debug log, under a tag of the caller's. */
public final class DebugLogUtils {
    private DebugLogUtils() {
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
