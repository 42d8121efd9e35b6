package com.fenretix.sdk.wepay.platform.exception;

/** A request the wallet server refused or that did not reach it: the reason to show. */
public class Failure {
    private final String cause;

    public Failure(String cause) {
        this.cause = cause;
    }

    public String getCause() {
        return cause;
    }
}
