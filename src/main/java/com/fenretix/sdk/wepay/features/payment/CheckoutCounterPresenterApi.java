package com.fenretix.sdk.wepay.features.payment;

import android.os.Handler;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

/** The checkout counter's requests: what may pay, and the payment confirmed. */
public interface CheckoutCounterPresenterApi {
    Handler getUIHandler();

    boolean isInitialized();

    void setInitialized(boolean initialized);

    /** The balance or card that pays (null before the list came). */
    CardBean getLastUsedCardBean();

    void setLastUsedCardBean(CardBean card);

    /** False while a confirmation is on its way, so nothing else is sent. */
    boolean checkPreCheckoutCounterConfirm();

    /**
     * Fetches what may pay (the balance and the bound cards) into the evoke; tip shows the
     * waiting, reselect makes the first one the one that pays. then runs once the list is there.
     */
    void onHttpSyncPaymentMethodListData(PayAuthTypeBizProxy payMode, boolean tip, boolean reselect, Blocker then);

    /** The card picked from the list, once the server still has it bound: it pays, then then runs. */
    void onHttpQueryBindCardByTokenApi(CardBean card, Blocker then);

    /** Pays with the password (or code) in the evoke; on a refusal clear runs. */
    void onHttpCheckoutCounterConfirm(Blocker clear);

    /** Pays with the code typed. */
    void onHttpCheckoutCounterKaptchConfirm(Blocker clear);

    /** Only checks the pay password (VALIDATE_PASSWORD). */
    void onHttpValidatePaymentPassword(Blocker clear);

    /** Pays with the face photo at path. */
    void postScanFacePaymentPhoto(String path);

    /** Binds a new card (add the card, its SMS code), then comes back here. */
    void postBindNewBankCard(boolean replace);

    /** A payment code's order: the card that pays it. */
    void checkOwnPaycodePaymentStatus(Consumer<CardBean> card);
}
