package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.domain.bean.CertListBean;
import com.fenretix.sdk.wepay.domain.bo.PageRequestBO;
import com.fenretix.utils.function.Consumer;

/** The certificate screen's presenter: the pages of the wallet's certificates and the start of an install. */
public interface InstallCertPresenterApi {
    /** The number of certificates in all, or -1 before the first page. */
    int getTotalCount();

    PageRequestBO getPageRequest();

    void increasePageIndex();

    void onHttpQueryCertList(Consumer<CertListBean> consumer);

    /** Sends the SMS code an install is confirmed with, then goes on to the identity check. */
    void onHttpAuthSms();
}
