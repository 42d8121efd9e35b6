package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/** A bank card bound to the wallet, as the server lists it. */
public class CardBean implements Serializable {
    private String id;
    private String bankName;
    /** DEBIT or CREDIT. */
    private String cardType;
    /** The card number's last four digits. */
    private String tailNumber;

    public String getId() {
        return id;
    }

    /** e.g. "Bank of Demo debit card (1234)". */
    public String getLabelName() {
        return bankName + " " + ("CREDIT".equals(cardType) ? "credit" : "debit") + " card (" + tailNumber + ")";
    }
}
