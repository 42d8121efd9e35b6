package com.fenretix.sdk.wepay.kernel.biz.bo;

import java.io.Serializable;
import java.util.Map;

/** What a business gathers on its way: the wallet's owner, and what later steps add. */
public class EvokePlusBO implements Serializable, Cloneable {
    private UserBO userBO;

    public EvokePlusBO(UserBO userBO) {
        this.userBO = userBO;
    }

    public UserBO getUserBO() {
        return userBO;
    }

    public EvokePlusBO copy(Map<String, Object> fields) {
        return Copies.copy(this, fields);
    }
}
