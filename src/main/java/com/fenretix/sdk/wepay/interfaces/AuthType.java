package com.fenretix.sdk.wepay.interfaces;

/** The pay SDK's businesses that the app evokes with a token. */
public enum AuthType {
    RECHARGE, WITHHOLDING, TRANSFER, APP_PAY, ACCESS_MERCHANT, ACCESS_CARDlIST, ACCESS_SAFETY, ACCESS_OWN_PAYCODE;

    /** The business of the name, or null for none. */
    public static AuthType toEnum(String name) {
        for (AuthType t : values()) if (t.name().equals(name)) return t;
        return null;
    }
}
