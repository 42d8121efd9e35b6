/*
 * Holds the server's reply to switching face pay on: a MerchantStatus of SUCCESS or FAIL, with an
 * ErrorCode and a cause text.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.platform.exception.ErrorCode;

/** The answer to turning face pay on. */
public class FaceSwitchResultInfoBean {
    private MerchantStatus status;
    private ErrorCode code;
    private String cause;

    public MerchantStatus getStatus() {
        return status;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }
}
