package com.fenretix.sdk.wepay.domain.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of payment codes the server made (status SUCCESS): each shown displayTime ms, all valid
 * until expireTime; code EJ0000020 when the payment code is not open yet.
 */
public class PaycodeGenerateBean {
    private String status;
    private String code;
    private String batchId;
    private long displayTime;
    private long expireTime;
    private List<String> paycodes;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getBatchId() {
        return batchId;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<String> getPaycodes() {
        return paycodes != null ? paycodes : new ArrayList<>();
    }
}
