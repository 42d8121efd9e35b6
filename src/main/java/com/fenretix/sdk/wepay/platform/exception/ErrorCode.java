package com.fenretix.sdk.wepay.platform.exception;

/** The wallet server's error codes the screens tell apart: EJ0000410 the face was not recognised. */
public enum ErrorCode {
    EJ0000020, EJ0000410
}
