package com.fenretix.sdk.wepay.kernel.biz.paycode;

/** A kept payment code: not shown yet, on screen, used (its time on screen ran out) or invalid. */
public enum PaycodeStatus {
    NON_USAGE, DISPLAY, USAGE, INVALID
}
