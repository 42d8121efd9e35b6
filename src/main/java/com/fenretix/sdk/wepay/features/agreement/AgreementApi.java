package com.fenretix.sdk.wepay.features.agreement;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The agreement page as its presenter drives it. */
public interface AgreementApi extends AbstractWbxMixinDelegateViewApi {
}
