package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The certificate screen, as its presenter uses it. */
public interface InstallCertApi extends AbstractWbxMixinDelegateViewApi {
    /** This device's certificate is no longer valid: it is to be installed again. */
    void postCertInvalid();
}
