/*
 * Asks the wallet server for the cards the payment code may pay with and hands them to the picker
 * view; any other status, or a failed request, shows as a toast instead.
 */
package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.domain.bo.EncryptionBO;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.utils.extentions.AndroidX;

/** Lists the cards the payment code may pay with. */
public class PayCardListPresenter extends AbstractWbxPresenter<PayCardListApi> implements PayCardListPresenterApi {
    @Override
    public void httpRequestPaycodeQueryPaymentModelList() {
        getWePayApi().paycodeQueryPaymentModelList(EncryptionBO.enable(), response -> {
            // The literal goes first, so a null status falls to the toast rather than throwing.
            if ("SUCCESS".equals(response.getStatus())) {
                mViewAPI.onInjectAdapterData(response.getBindCards());
            } else {
                AndroidX.showToast(getContext(), response.getSimpleMsg());
            }
        }, failure -> AndroidX.showToast(getContext(), failure.getCause()));
    }
}
