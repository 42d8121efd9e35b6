package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the payer may pay a cash-counter business with: the model and the list (the balance and the cards). */
public class PaymentAccountBO implements Serializable {
    private final PaymentModel paymentModel;
    private final List<CardBean> cardList;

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
}
