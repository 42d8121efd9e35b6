/*
 * Logs errors under one fixed tag, with or without a throwable, so all SDK errors can be filtered
 * together.
 */
package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

/** The SDK's error log. */
public final class PLogUtil {
    private static final String TAG = "WbxSdk";

    private PLogUtil() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
