package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;

/** The certificate's identity check (ID number and SMS code) as its presenter drives it. */
public interface AuthenticationApi extends AbstractWbxMixinDelegateViewApi, SmsAuthCodeCoolTimePresenterApi.View {
    void onInstallCertSuccessfulDialog();
}
