package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;

/** The wallet the SDK works for, kept from the last evoke. */
public final class KeyStorage {
    private static final KeyStorage INSTANCE = new KeyStorage();
    private volatile WalletPairBO wallet = new WalletPairBO("");

    private KeyStorage() {
    }

    public static KeyStorage getInstance() {
        return INSTANCE;
    }

    public WalletPairBO getWallet() {
        return wallet;
    }

    public void setWallet(WalletPairBO wallet) {
        this.wallet = wallet;
    }

    /** Whether this device holds the wallet's certificate (none is kept here). */
    public boolean enableCert() {
        return false;
    }
}
