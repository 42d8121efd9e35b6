package com.fenretix.sdk.wepay.features.bank;

import android.text.Editable;

/** Sends the card entered to be bound. */
public interface AddBankCardPresenterApi {
    void setAddBankCardNumber(Editable number);

    void setAddBankPhoneNumber(Editable phone);

    void onHttpSubmitBindCardData();

    /** Back from the bank's own page (redirect): goes on when the card is bound. */
    void onHttpFetchBindCardResult(Class<?> page);
}
