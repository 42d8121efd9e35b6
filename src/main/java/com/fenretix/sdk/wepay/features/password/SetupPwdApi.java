package com.fenretix.sdk.wepay.features.password;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;

import java.util.List;

/** The set-password screen as its presenter drives it. */
public interface SetupPwdApi extends AbstractWbxMixinDelegateViewApi {
    WbxBizActivityDelegate getWbxBizActivityDelegate();

    /** Whether the agreements are to be accepted before the password is typed (a first password). */
    boolean isEnableAgreement();

    void setAgreementCheckboxChecked(boolean state);

    /** The agreements, each title a link to its page. */
    void setAgreementRichText(List<AgreementBean> agreementList);

    /** The password typed was refused: it is typed again. */
    void onFailureUi();
}
