package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;

/** The page that shows the code, as its presenter uses it. */
public interface OwnPaycodeDisplayApi {
    boolean isDestroy();

    void finishOwnPaycodeActivity();

    /** No code is left: the page gives way to the refresh page. */
    void postClearCodeImage();

    void postDisplayPaycode(PaycodeEntity paycodeEntity);

    void setDefaultBindCard(CardBean cardBean);
}
