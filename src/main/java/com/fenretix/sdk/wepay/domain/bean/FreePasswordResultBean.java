package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.platform.exception.ErrorCode;

/** The answer to turning password-free pay on; withoutCodeStatus: no password is asked from now on. */
public class FreePasswordResultBean {
    private MerchantStatus status;
    private ErrorCode code;
    private String cause;
    private boolean withoutCodeStatus;

    public MerchantStatus getStatus() {
        return status;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }

    public boolean isWithoutCodeStatus() {
        return withoutCodeStatus;
    }
}
