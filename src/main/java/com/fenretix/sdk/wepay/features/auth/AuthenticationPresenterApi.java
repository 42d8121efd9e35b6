package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

/** The identity check's presenter: the owner's identity card number and the SMS code install the certificate. */
public interface AuthenticationPresenterApi {
    void setIdentificationNumber(Editable number);

    void setSmsVersionCode(Editable code);

    void startSmsCodeCoolTimer();

    void onHttpFetchSmsCode();

    void onHttpInstallCert();
}
