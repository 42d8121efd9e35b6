package com.fenretix.sdk.wepay.features;

import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegate;
import com.fenretix.utils.function.Blocker;

/** Tells the screen when the network comes back while it is open. */
public interface NetworkChangeCompatDelegate extends MixinActivityDelegate {
    void setOnNetworkAvailableListener(Blocker listener);
}
