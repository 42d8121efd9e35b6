package com.fenretix.sdk.wepay.kernel.biz.bo;

/** Where a card being bound stands: UNBIND until its SMS code is confirmed. */
public enum BindCardStatus {
    UNBIND
}
