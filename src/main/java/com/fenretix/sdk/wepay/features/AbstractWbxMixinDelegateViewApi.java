/*
 * Gives a presenter three delegates of the screen it drives: the bundle, where it reads and
 * updates the evoke; the failure handler, for loading and errors; and the controller, which moves
 * the business on.
 */
package com.fenretix.sdk.wepay.features;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;

/** A screen that presenters drive, through the delegates mixed into it. */
public interface AbstractWbxMixinDelegateViewApi {
    WbxBundleActivityDelegate getWbxBundle();

    WbxFailureHandlerActivityDelegate getWbxFailureHandler();

    WbxControllerActivityDelegate getWbxController();
}
