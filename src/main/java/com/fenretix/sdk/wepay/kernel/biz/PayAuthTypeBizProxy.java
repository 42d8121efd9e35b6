package com.fenretix.sdk.wepay.kernel.biz;

/**
 * How the payer confirms on the checkout counter: the pay password, the face, an authorization
 * code the payer submits (KAPTCHA_AUTH), or a code the payer is then asked to type (NEED_KAPTCHA).
 */
public enum PayAuthTypeBizProxy {
    PAY_PASSWORD, FACE_SCAN, KAPTCHA_AUTH, NEED_KAPTCHA;

    /** The way the server counts it: a code typed on the password keyboard counts as the password. */
    public PayAuthTypeBizProxy toWbxHttpServerStandardEnum() {
        return this == NEED_KAPTCHA ? PAY_PASSWORD : this;
    }
}
