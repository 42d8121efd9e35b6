package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

/** The business step a screen runs: its code and evoke, which the screen may update. */
public interface WbxBundleActivityDelegate extends MixinActivityDelegate {
    EvokeBO getEvoke();

    EvokeCode getEvokeCode();

    /** The business the app evoked, which this step is part of. */
    EvokeCode getOriginEvokeCode();

    /** Whether this screen is the business the app evoked itself (not a step pushed within it). */
    boolean isAuthItem();

    void updateEvoke(EvokeBO evoke);

    /** The screen may run without a business step (a page opened on its own); set before it is created. */
    void allowNullEvoke();
}
