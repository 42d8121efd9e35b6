package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the payer may pay a cash-counter business with: the model and the list (the balance and the cards). */
public class PaymentAccountBO implements Serializable, Cloneable {
    private final PaymentModel paymentModel;
    private final List<CardBean> cardList;
    /** Whether a credit card may be bound. */
    private boolean supportCredit;

    public PaymentAccountBO(PaymentModel paymentModel, List<CardBean> cardList) {
        this.paymentModel = paymentModel;
        this.cardList = cardList != null ? cardList : new ArrayList<>();
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public List<CardBean> getCardList() {
        return cardList;
    }

    public boolean isSupportCredit() {
        return supportCredit;
    }

    public PaymentAccountBO copy(Map<String, Object> fields) {
        try {
            return Copies.set((PaymentAccountBO) clone(), fields);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
