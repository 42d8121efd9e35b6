package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.domain.bean.CardBean;

import java.util.List;

/** The payment code's card picker, as its presenter uses it. */
public interface PayCardListApi {
    void onInjectAdapterData(List<CardBean> response);
}
