package com.fenretix.sdk.wepay.platform.exception;

/** A request the wallet server refused or that did not reach it: its code and the reason to show. */
public class Failure {
    private final String code;
    private final String cause;

    public Failure(String code, String cause) {
        this.code = code;
        this.cause = cause;
    }

    public String getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }
}
