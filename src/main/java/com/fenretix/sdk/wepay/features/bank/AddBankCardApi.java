/*
 * The add-card screen: whether the agreement area shows, and the agreements the server returns for
 * the card being bound.
 */
package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

import java.util.List;

/** The add-card screen. */
public interface AddBankCardApi extends AbstractWbxMixinDelegateViewApi {
    void onAgreementLayoutVisible(boolean visibility);

    void onAgreementList(List<AgreementBean> agreementBeans);
}
