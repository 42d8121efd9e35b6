package com.fenretix.sdk.wepay.kernel.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;

/**
 * The wallet the SDK works for, kept from the last evoke, and the certificate this device holds
 * for each wallet, kept on the device until deleted.
 */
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

    private static SharedPreferences certIds() {
        return WbxContext.getInstance().getApplication().getSharedPreferences("wbx_sdk_key_storage", Context.MODE_PRIVATE);
    }

    /** Whether this device holds a certificate of the wallet. */
    public boolean enableCert() {
        return getCertId() != null;
    }

    /** The id of the wallet's certificate this device holds, or null. */
    public String getCertId() {
        return certIds().getString(wallet.getWalletId(), null);
    }

    /** Forgets the certificate this device holds for the wallet; whether it held one. */
    public boolean removeCertId(String walletId) {
        boolean held = certIds().contains(walletId);
        certIds().edit().remove(walletId).apply();
        return held;
    }

    public void setCertId(String certId) {
        certIds().edit().putString(wallet.getWalletId(), certId).apply();
    }
}
