package com.fenretix.sdk.wepay.domain.bean;

import java.util.ArrayList;
import java.util.List;

/** The cards the payment code may pay with (status SUCCESS), the default first. */
public class PayModelListResponse {
    private String status;
    private String msg;
    private List<CardBean> bindCards;

    public String getStatus() {
        return status;
    }

    public String getSimpleMsg() {
        return msg;
    }

    public List<CardBean> getBindCards() {
        return bindCards != null ? bindCards : new ArrayList<>();
    }
}
