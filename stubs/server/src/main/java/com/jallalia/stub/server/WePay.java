package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The pay SDK's wallet server. The app asks the long socket for a business token of the user's
 * first wallet (/wallet/token {business_type}); the SDK then calls POST /wepay/PATH with a JSON body
 * {walletId, token, ...}, answered {code, msg, data}: evoke (what the token stands for), card/list
 * (the wallet's bound cards) and password/check (the pay password, sent as the SDK keyboard's
 * ";"-joined SHA-256 of "walletId:position:digit"). The state's "wepay" keeps each wallet's pay
 * password and cards by wallet id.
 */
final class WePay {
    /** An SDK wallet: its pay password (digits) and bound cards. */
    static final class Account {
        String payPassword = "";
        List<Card> cards = new ArrayList<>();
    }

    static final class Card {
        String id = "";
        String bankName = "";
        /** DEBIT or CREDIT. */
        String cardType = "DEBIT";
        String cardNo = "";
        String phone = "";
        String bankLogoUrl = "";
    }

    /** A business token handed to the app: for one user's wallet and one business. */
    static final class Token {
        String token = "";
        long userId;
        String walletId = "";
        String businessType = "";
    }

    private WePay() {
    }

    /** /wallet/token on the long socket; null for another method. */
    static JsonElement socket(State state, String method, JsonObject param, long user) {
        if (!method.equals("/wallet/token")) return null;
        Wallet.Account a = Wallet.account(state, user, false);
        if (a == null || a.walletId.isEmpty() || a.status == 401) throw new LongSocket.Refused(401, "wallet not opened");
        Token t = new Token();
        t.token = UUID.randomUUID().toString().replace("-", "");
        t.userId = user;
        t.walletId = a.walletId;
        t.businessType = param.has("business_type") ? param.get("business_type").getAsString() : "";
        state.wepayTokens.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("token", t.token);
        o.addProperty("requestId", t.token);
        return o;
    }

    /** POST /wepay/PATH. */
    static Map<String, Object> http(State state, String path, String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.res(400, "bad request", null);
        }
        String walletId = string(req, "walletId");
        Token token = null;
        for (Token t : state.wepayTokens) {
            if (t.token.equals(string(req, "token")) && t.walletId.equals(walletId)) token = t;
        }
        if (token == null) return StubServer.res(401, "invalid token", null);
        Account account = state.wepay.computeIfAbsent(walletId, k -> new Account());
        switch (path) {
            case "evoke": {
                if (!token.businessType.equals(string(req, "authType"))) return StubServer.res(401, "invalid token", null);
                Wallet.Account w = Wallet.account(state, token.userId, false);
                String phone = "";
                for (State.User u : state.users) if (u.id == token.userId) phone = u.phone;
                JsonObject o = new JsonObject();
                o.addProperty("walletId", walletId);
                o.addProperty("realName", w == null ? "" : w.userName);
                o.addProperty("mobileDesc", phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
                return StubServer.res(200, "ok", o);
            }
            case "card/list": {
                JsonArray list = new JsonArray();
                for (Card c : account.cards) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("bankName", c.bankName);
                    o.addProperty("cardType", c.cardType);
                    o.addProperty("tailNumber", c.cardNo.length() < 4 ? c.cardNo : c.cardNo.substring(c.cardNo.length() - 4));
                    o.addProperty("bankLogoUrl", c.bankLogoUrl);
                    list.add(o);
                }
                return StubServer.res(200, "ok", list);
            }
            case "password/check":
                if (account.payPassword.isEmpty()) return StubServer.res(813, "no payment password set", null);
                if (!keys(walletId, account.payPassword).equals(string(req, "password"))) {
                    return StubServer.res(811, "wrong payment password", null);
                }
                return StubServer.res(200, "ok", new JsonObject());
            default:
                return StubServer.res(404, "unknown path /wepay/" + path, null);
        }
    }

    /** The password as the SDK keyboard sends it. */
    static String keys(String walletId, String digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) b.append(';');
            b.append(sha256(walletId + ":" + i + ":" + digits.charAt(i)));
        }
        return b.toString();
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
