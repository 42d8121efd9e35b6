package com.fenretix.sdk.wepay.interfaces;

/** The pay SDK's businesses that the app evokes with a token. */
public enum AuthType {
    RECHARGE, WITHHOLDING, TRANSFER, APP_PAY, ACCESS_MERCHANT, ACCESS_CARDlIST, ACCESS_SAFETY
}
