package com.fenretix.sdk.wepay.kernel.biz.paycode;

/** A batch of payment codes the server handed: none of its codes shown yet, or one shown. */
public enum BatchStatus {
    NON_DISPLAY, DISPLAY
}
