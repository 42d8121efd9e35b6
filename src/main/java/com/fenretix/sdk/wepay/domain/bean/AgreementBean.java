package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/** An agreement the user accepts: its title and the page with its text. */
public class AgreementBean implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
