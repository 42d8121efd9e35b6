package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    private final Map<String, String> certIds = new ConcurrentHashMap<>();

    /** Whether this device holds a certificate of the wallet. */
    public boolean enableCert() {
        return getCertId() != null;
    }

    /** The id of the wallet's certificate this device holds, or null. */
    public String getCertId() {
        return certIds.get(wallet.getWalletId());
    }

    /** Forgets the certificate this device holds for the wallet; whether it held one. */
    public boolean removeCertId(String walletId) {
        return certIds.remove(walletId) != null;
    }

    public void setCertId(String certId) {
        if (certId == null) certIds.remove(wallet.getWalletId());
        else certIds.put(wallet.getWalletId(), certId);
    }
}
