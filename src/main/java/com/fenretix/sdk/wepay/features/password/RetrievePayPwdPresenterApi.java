package com.fenretix.sdk.wepay.features.password;

import android.text.Editable;

/** Retrieving the pay password begins with the owner's identity card number. */
public interface RetrievePayPwdPresenterApi {
    void setIdentificationNumber(Editable number);

    /** Checks the number against the wallet's owner; a right one moves the business on. */
    void onHttpAuthID();
}
