package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The wallet a business runs for. */
public class WalletPairBO implements Serializable {
    private final String walletId;

    public WalletPairBO(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
