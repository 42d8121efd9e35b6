package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The wallet a business runs for. */
public class WalletPairBO implements Serializable {
    private final String walletId;
    private String merchantId;

    public WalletPairBO(String walletId) {
        this.walletId = walletId;
    }

    public WalletPairBO(String merchantId, String walletId) {
        this(walletId);
        this.merchantId = merchantId;
    }

    /** The merchant the app evoked the business for. */
    public String getMerchantId() {
        return merchantId;
    }

    public String getWalletId() {
        return walletId;
    }
}
