package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/** A bank card bound to the wallet, as the server lists it. */
public class CardBean implements Serializable {
    private String id;
    private String bankName;
    private CardType cardType;
    /** The card number's last four digits. */
    private String tailNumber;

    public String getId() {
        return id;
    }

    public CardType getBankCardType() {
        return cardType;
    }

    /** e.g. "Bank of Demo debit card (1234)". */
    public String getLabelName() {
        if (cardType == CardType.BALANCE) return bankName;
        return bankName + " " + (cardType == CardType.CREDIT ? "credit" : "debit") + " card (" + tailNumber + ")";
    }
}
