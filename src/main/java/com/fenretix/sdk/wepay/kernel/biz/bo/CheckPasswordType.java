package com.fenretix.sdk.wepay.kernel.biz.bo;

/** Why the pay password is asked for; its description is the password screen's title. */
public enum CheckPasswordType {
    BIND_BANK_CARD("Bind a bank card"),
    UNBIND_BANK_CARD("Unbind a bank card"),
    FORGET_PAYMENT_PASSWORD("Retrieve the payment password"),
    MODIFY_PAYMENT_PASSWORD("Change the payment password"),
    UNKNOWN("");

    private final String desc;

    CheckPasswordType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
