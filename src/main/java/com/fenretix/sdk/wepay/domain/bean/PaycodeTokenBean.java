package com.fenretix.sdk.wepay.domain.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer while a payment code is shown: status SUCCESS with the orders paid without a
 * password, or a token to pay a merchant's order with, or nothing yet (ask again after
 * nextInterval ms); payCodeSwitch false when the payment code is off; code EJ0000020 when it must
 * be opened first.
 */
public class PaycodeTokenBean {
    private String status;
    private String code;
    private String token;
    private String merchantOrderId;
    private long nextInterval;
    private boolean payCodeSwitch;
    private List<JsonObject> passwordFreeOrderList;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public long getNextInterval() {
        return nextInterval;
    }

    public boolean isPayCodeSwitch() {
        return payCodeSwitch;
    }

    public List<JsonObject> getPasswordFreeOrderList() {
        return passwordFreeOrderList != null ? passwordFreeOrderList : new ArrayList<>();
    }

    public String getJsonStringForPasswordFreeOrderList() {
        return new Gson().toJson(getPasswordFreeOrderList());
    }

    public String getJsonStringForMerchantOrderId() {
        JsonObject o = new JsonObject();
        o.addProperty("merchantOrderId", merchantOrderId);
        return o.toString();
    }
}
