package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The wallet's owner as the server describes them: the real name. */
public class UserBO implements Serializable {
    private final String realName;
    private String mobileDesc = "";

    public UserBO(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }

    /** The owner's phone, masked, as far as the server told it. */
    public String getMobileDesc() {
        return mobileDesc;
    }
}
