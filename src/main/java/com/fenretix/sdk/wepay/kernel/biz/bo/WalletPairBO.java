package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The merchant and the wallet a business runs for. */
public class WalletPairBO implements Serializable {
    private final String merchantId;
    private final String walletId;

    public WalletPairBO(String merchantId, String walletId) {
        this.merchantId = merchantId;
        this.walletId = walletId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getWalletId() {
        return walletId;
    }
}
