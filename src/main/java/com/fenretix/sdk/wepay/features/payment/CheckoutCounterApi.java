package com.fenretix.sdk.wepay.features.payment;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.utils.function.Blocker;

/** The checkout counter as its presenter drives it. */
public interface CheckoutCounterApi extends AbstractWbxMixinDelegateViewApi {
    WbxBizActivityDelegate getWbxBizActivityDelegate();

    PaymentWindowLayoutDelegate getPaymentWindowLayoutDelegate();

    PaymentMethodDrawerLayoutDelegate getPaymentMethodDrawerLayoutDelegate();

    /** Whether a bank card is chosen when one has to be. */
    boolean isValidBankCard();

    /** The face check failed: title and why, with a try-again. */
    void showTryAgainScanFaceDialog(String title, String errorInfo);

    /** The camera and storage permissions, then blocker. */
    void checkPermission(Blocker blocker);
}
