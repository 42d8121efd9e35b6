package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;

/** The identity check that installs the device's certificate. */
public interface AuthenticationApi extends AbstractWbxMixinDelegateViewApi, SmsAuthCodeCoolTimePresenterApi.View {
    void onInstallCertSuccessfulDialog();
}
