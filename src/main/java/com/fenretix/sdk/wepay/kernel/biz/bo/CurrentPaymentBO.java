package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The card the business is working on: a card being bound, its phone, and whether it asks expiry and CVV (credit). */
public class CurrentPaymentBO implements Serializable {
    private final String bindCardId;
    private final String bindCardPhone;
    private final boolean bindCardCvv;
    private final BindCardStatus bindCardStatus;

    public CurrentPaymentBO(String bindCardId, String bindCardPhone, boolean bindCardCvv, BindCardStatus bindCardStatus) {
        this.bindCardId = bindCardId;
        this.bindCardPhone = bindCardPhone;
        this.bindCardCvv = bindCardCvv;
        this.bindCardStatus = bindCardStatus;
    }

    public String getBindCardId() {
        return bindCardId;
    }

    public String getBindCardPhone() {
        return bindCardPhone;
    }

    public boolean isBindCardCvv() {
        return bindCardCvv;
    }

    public BindCardStatus getBindCardStatus() {
        return bindCardStatus;
    }
}
