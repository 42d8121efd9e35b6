package com.fenretix.sdk.wepay.features.paycode;

/** The card picker's presenter. */
public interface PayCardListPresenterApi {
    void httpRequestPaycodeQueryPaymentModelList();
}
