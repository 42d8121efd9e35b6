package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;

/** Told which activity came on top. */
public interface OnTopContextListener {
    default void onTopContext(Activity activity) {
    }
}
