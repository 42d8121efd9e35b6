package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/** The wallet's safety settings: whether face pay and password-free pay are offered, and on. */
public class WalletSafetyBean implements Serializable {
    private boolean enableFaceScan;
    private boolean switchFaceScan;
    private boolean enableFreePassword;
    private boolean switchFreePassword;

    public boolean enableFaceScan() {
        return enableFaceScan;
    }

    public boolean switchFaceScan() {
        return switchFaceScan;
    }

    public boolean enableFreePassword() {
        return enableFreePassword;
    }

    public boolean switchFreePassword() {
        return switchFreePassword;
    }
}
