package com.fenretix.sdk.wepay.interfaces;

/** How an evoked business of the pay SDK ended. */
public enum Status {
    SUCCESS, FAIL, CANCEL
}
