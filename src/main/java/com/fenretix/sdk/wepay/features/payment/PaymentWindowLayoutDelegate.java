package com.fenretix.sdk.wepay.features.payment;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegate;
import com.fenretix.utils.function.Blocker;

/** The checkout counter's payment window: what pays, the password field and keyboard, or the face button. */
public interface PaymentWindowLayoutDelegate extends MixinActivityDelegate {
    void setCheckoutCounterPresenterApi(CheckoutCounterPresenterApi presenterApi);

    /** Whether the window has left (the method list shows instead). */
    boolean isWindowLayoutLeave();

    /** While still, the window takes no touches. */
    void setStillness(boolean stillness);

    /** The label of what pays. */
    void postUpdatePaymentMethodLabel(CardBean card);

    /** Shows the field and keyboard, or the button, of the way the payer confirms; then runs after. */
    void postVisibleLayoutByPayAuthType(PayAuthTypeBizProxy payMode, Blocker after);

    /** Tapped into the password field: a pasted text is not taken. */
    void onPrimaryClipChanged();

    void startPasswordKeyboardShowAnimate();

    void startPasswordKeyboardHideAnimate();

    /** The window comes in: start runs as it begins, end when it is in. */
    void startWindowLayoutEnterPageAnimate(Blocker start, Blocker end);

    /** The window leaves (hide: it goes out of sight): start runs as it begins, end when it is gone. */
    void startWindowLayoutLeavePageAnimate(boolean hide, Blocker start, Blocker end);
}
