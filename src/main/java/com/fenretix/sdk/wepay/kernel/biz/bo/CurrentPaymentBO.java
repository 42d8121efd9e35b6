package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.domain.bean.PaymentModel;

import java.io.Serializable;
import java.util.Map;

/** The card the business is working on: a card being bound, its phone, and whether it asks expiry and CVV (credit). */
public class CurrentPaymentBO implements Serializable, Cloneable {
    private String bindCardId;
    private final String bindCardPhone;
    private final boolean bindCardCvv;
    private final BindCardStatus bindCardStatus;
    /** On the checkout counter: the password typed (the keyboard's keys, or a code) and what pays. */
    private String password;
    private PaymentModel payType;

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

    public String getPassword() {
        return password;
    }

    public PaymentModel getPayType() {
        return payType;
    }

    public CurrentPaymentBO copy(Map<String, Object> fields) {
        try {
            return Copies.set((CurrentPaymentBO) clone(), fields);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
