/*
 * The card's SMS check screen, which also shows the resend wait and re-checks whether submit may
 * be enabled.
 */
package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;

/** The SMS check of a card. */
public interface AuthPhoneNumberApi extends AbstractWbxMixinDelegateViewApi, SmsAuthCodeCoolTimePresenterApi.View {
    void checkSubmitBtnEnableState();
}
