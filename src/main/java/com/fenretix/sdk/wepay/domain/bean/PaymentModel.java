package com.fenretix.sdk.wepay.domain.bean;

/** How a cash-counter business is paid: by a bank card, by the balance, or by the one card the order fixes. */
public enum PaymentModel {
    BANK_CARD, BALANCE, FIX_CARD
}
