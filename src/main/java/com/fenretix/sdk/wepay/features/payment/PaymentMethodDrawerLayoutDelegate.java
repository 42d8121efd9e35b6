package com.fenretix.sdk.wepay.features.payment;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegate;
import com.fenretix.utils.function.Blocker;

/** The checkout counter's list of what may pay. */
public interface PaymentMethodDrawerLayoutDelegate extends MixinActivityDelegate {
    PaymentMethodListAdapter getAdapter();

    /** Marks the card that pays. */
    void setLastPosition(CardBean card);

    void startDrawerLayoutEnterPageAnimate(Blocker start, Blocker end);

    void startDrawerLayoutLeavePageAnimate(Blocker start, Blocker end);
}
