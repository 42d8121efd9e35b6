package com.fenretix.sdk.wepay.domain.bean;

/** What pays: a bank's debit or credit card, or the wallet's balance. */
public enum CardType {
    DEBIT, CREDIT, BALANCE
}
