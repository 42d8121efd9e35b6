package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the pay SDK wallet server's device certificates (part of WePay, POST /wepay/cert/...
 * with {walletId, token}): cert/sms (a 6-digit code to the owner's phone, kept), cert/install
 * {idCardNo, smsCode, deviceName} (the owner's identity card number and the code, used up: a new
 * certificate {certId}), cert/list {certId, pageIndex, limit} (a page of the wallet's certificates,
 * newest first, the one of certId marked self; selfValid false when certId is no longer one of
 * them) and cert/delete {certId}. The state is each wallet's "certs" {sms_code, list} in "wepay".
 */
final class WePayCerts {
    /** A wallet's certificates and the SMS code last sent to install one. */
    static final class Book {
        String smsCode = "";
        List<Cert> list = new ArrayList<>();
    }

    static final class Cert {
        String certId = "";
        String deviceName = "";
        long createTime;
    }

    private static final Random RANDOM = new Random();

    private WePayCerts() {
    }

    static Map<String, Object> http(State state, WePay.Account account, WePay.Token token, String path, JsonObject req) {
        Book book = account.certs;
        switch (path) {
            case "cert/sms":
                book.smsCode = String.valueOf(100000 + RANDOM.nextInt(900000));
                return StubServer.res(200, "ok", new JsonObject());
            case "cert/install": {
                Wallet.Account w = Wallet.account(state, token.userId, false);
                if (w == null || w.idCardNo.isEmpty() || !w.idCardNo.equalsIgnoreCase(string(req, "idCardNo"))) {
                    return StubServer.res(400, "the ID number does not match", null);
                }
                if (book.smsCode.isEmpty() || !book.smsCode.equals(string(req, "smsCode"))) {
                    return StubServer.res(400, "wrong SMS code", null);
                }
                book.smsCode = "";
                Cert c = new Cert();
                c.certId = "CERT" + UUID.randomUUID().toString().substring(0, 8);
                c.deviceName = string(req, "deviceName");
                c.createTime = System.currentTimeMillis();
                book.list.add(0, c);
                JsonObject o = new JsonObject();
                o.addProperty("certId", c.certId);
                return StubServer.res(200, "ok", o);
            }
            case "cert/list": {
                String self = string(req, "certId");
                int page = Math.max(1, req.has("pageIndex") ? req.get("pageIndex").getAsInt() : 1);
                int limit = Math.max(1, req.has("limit") ? req.get("limit").getAsInt() : 10);
                JsonArray items = new JsonArray();
                boolean selfValid = self.isEmpty();
                for (int i = 0; i < book.list.size(); i++) {
                    Cert c = book.list.get(i);
                    if (c.certId.equals(self)) selfValid = true;
                    if (i < (page - 1) * limit || i >= page * limit) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("certId", c.certId);
                    o.addProperty("deviceName", c.deviceName);
                    o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(c.createTime)));
                    o.addProperty("self", c.certId.equals(self));
                    items.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("totalCount", book.list.size());
                o.addProperty("selfValid", selfValid);
                o.add("certItems", items);
                return StubServer.res(200, "ok", o);
            }
            case "cert/delete": {
                String id = string(req, "certId");
                if (!book.list.removeIf(c -> c.certId.equals(id))) return StubServer.res(404, "no such certificate", null);
                return StubServer.res(200, "ok", new JsonObject());
            }
            default:
                return StubServer.res(404, "unknown path /wepay/" + path, null);
        }
    }

    /** The SMS code last sent to install a certificate of the wallet, or null. */
    static String smsCode(State state, String walletId) {
        WePay.Account a = state.wepay.get(walletId);
        return a == null || a.certs.smsCode.isEmpty() ? null : a.certs.smsCode;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
