package com.fenretix.sdk.wepay.domain.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of the wallet's certificates and how many there are in all. */
public class CertListBean {
    private int totalCount;
    private List<CertItemBean> certItems;
    /** Whether the certificate this device holds (if any) is still the wallet's. */
    private boolean selfValid = true;

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isSelfValid() {
        return selfValid;
    }

    public List<CertItemBean> getCertItems() {
        return certItems != null ? certItems : new ArrayList<>();
    }
}
