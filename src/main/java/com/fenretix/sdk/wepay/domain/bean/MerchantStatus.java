package com.fenretix.sdk.wepay.domain.bean;

/** How the wallet server answered a switch. */
public enum MerchantStatus {
    SUCCESS, FAIL
}
