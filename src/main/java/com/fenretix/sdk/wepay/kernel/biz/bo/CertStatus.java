package com.fenretix.sdk.wepay.kernel.biz.bo;

/** The device certificate's step: to install, to update, or in place. */
public enum CertStatus {
    INSTALL, UPDATE, SAFE
}
