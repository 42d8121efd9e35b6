package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/** A certificate of the wallet on a device: its id, the device's name, when it was installed, and whether it is this device's. */
public class CertItemBean implements Serializable {
    private String certId;
    private String deviceName;
    private String createTime;
    private boolean self;

    public String getCertId() {
        return certId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isSelf() {
        return self;
    }
}
