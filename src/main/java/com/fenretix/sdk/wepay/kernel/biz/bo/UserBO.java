package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;

/** The wallet's owner as the server describes them: the real name and the phone (masked). */
public class UserBO implements Serializable {
    private final String realName;
    private final String mobileDesc;

    public UserBO(String realName, String mobileDesc) {
        this.realName = realName;
        this.mobileDesc = mobileDesc;
    }

    public String getMobileDesc() {
        return mobileDesc;
    }

    public String getRealName() {
        return realName;
    }
}
