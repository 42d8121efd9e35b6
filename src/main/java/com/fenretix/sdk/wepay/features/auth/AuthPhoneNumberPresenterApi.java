package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

/** Checks the SMS code sent to the card's phone (and a credit card's expiry and CVV). */
public interface AuthPhoneNumberPresenterApi {
    void setSmsCode(Editable code);

    void setCreditCardEffectiveDate(Editable date);

    void setCreditCardSecurityCode(Editable code);

    void onHttpFetchSmsCodeForNewBankCardBind();

    void onHttpFetchSmsCodeForAlreadyBoundBankCard();

    void onHttpSubmitNewBankCardBind();

    void onHttpSubmitAlreadyBoundBankCard();

    void startSmsCodeCoolTimer();
}
