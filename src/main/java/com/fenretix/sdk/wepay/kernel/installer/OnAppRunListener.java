package com.fenretix.sdk.wepay.kernel.installer;

/** Told when the app comes back to the foreground. */
public interface OnAppRunListener {
    void onAppForeground();
}
