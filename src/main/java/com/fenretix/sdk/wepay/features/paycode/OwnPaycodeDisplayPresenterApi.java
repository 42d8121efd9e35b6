package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;

/** The code page's presenter: the code on screen, its turn, the cards and the polling for an order. */
public interface OwnPaycodeDisplayPresenterApi {
    void injectOwnPaycodePresenterApi(OwnPaycodePresenterApi ownPaycodePresenterApi);

    PaycodeEntity getCurrentPaycode();

    void httpRequestPaycodeQueryPaymentModelList();

    void fetchQueryPaycodeOrderToken();

    /** The code on screen is used; the batch that asked the last generate may go. */
    void postDeleteInvalidPaycode();

    void postDisplayPaycode();

    /** The code on screen becomes invalid, the next one shows. */
    void postUpdateDisplayPaycode();

    void restartQueryPaycodeOrderTokenHandlerMessages();

    void stopQueryPaycodeOrderTokenHandlerMessages();
}
