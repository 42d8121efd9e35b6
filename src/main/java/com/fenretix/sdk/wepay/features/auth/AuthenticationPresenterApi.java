package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

/** The owner's ID number and the SMS code that install the wallet's certificate on this device. */
public interface AuthenticationPresenterApi {
    void setIdentificationNumber(Editable number);

    void setSmsVersionCode(Editable code);

    void startSmsCodeCoolTimer();

    void onHttpFetchSmsCode();

    void onHttpInstallCert();
}
