package com.fenretix.sdk.wepay.domain.bo;

/** Asks whether the wallet's payment code on screen was scanned. */
public class PaycodeQueryOrderTokenBO {
    private final String walletId;

    public PaycodeQueryOrderTokenBO(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
