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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The pay SDK's wallet server. The app asks the long socket for a business token of the user's
 * first wallet (/wallet/token {business_type}); the SDK then calls POST /wepay/PATH with a JSON body
 * {walletId, token, ...}, answered {code, msg, data}: evoke (what the token stands for), card/list
 * (the wallet's bound cards), card/agreements, card/bind/apply, card/bind/sms and
 * card/bind/confirm (binding a card with the SMS code sent to its phone), checkout/methods and
 * checkout/confirm (the checkout counter: the balance and cards, the payment, refused as unpaid),
 * the owner's real-name record (user/info), the safety settings (safety/person_auth, safety/face/open|close, safety/free_password/open|close:
 * no owner's face is on record, so turning on by the face is not recognised),
 * password/agreements and password/setup (a first pay password, or a new one after the old one or
 * the owner's identity card number, identity/check, was checked) and password/check (the pay password, sent as the SDK keyboard's
 * ";"-joined SHA-256 of "walletId:position:digit"). The state's "wepay" keeps each wallet's pay
 * password and cards by wallet id.
 */
final class WePay {
    /** An SDK wallet: its pay password (digits), bound cards and the cards being bound. */
    static final class Account {
        String payPassword = "";
        /** Face pay and password-free pay turned on. */
        boolean faceScan;
        boolean freePassword;
        List<Card> cards = new ArrayList<>();
        List<Card> binding = new ArrayList<>();
        WePayCodes.Book paycode = new WePayCodes.Book();
        WePayCerts.Book certs = new WePayCerts.Book();
    }

    static final class Agreement {
        String title = "";
        String url = "";
    }

    /** A bank: the card numbers starting with bin are its cards, of its card type. */
    static final class Bank {
        String bin = "";
        String name = "";
        String cardType = "DEBIT";
    }

    static final class Card {
        String id = "";
        String bankName = "";
        /** DEBIT or CREDIT. */
        String cardType = "DEBIT";
        String cardNo = "";
        String phone = "";
        /** While being bound: the SMS code sent to phone, and when (ms). */
        String smsCode = "";
        long smsTime;

        /** As the card lists show it: {id, bankName, cardType, tailNumber (the number's last four)}. */
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("bankName", bankName);
            o.addProperty("cardType", cardType);
            o.addProperty("tailNumber", cardNo.length() < 4 ? cardNo : cardNo.substring(cardNo.length() - 4));
            return o;
        }
    }

    /** A business token handed to the app: for one user's wallet and one business. */
    static final class Token {
        String token = "";
        long userId;
        String walletId = "";
        String businessType = "";
        /** The pay password was checked, or the owner's identity card number, under this token. */
        boolean checked;
        boolean identified;
    }

    private static final Random RANDOM = new Random();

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
                JsonObject o = new JsonObject();
                o.addProperty("walletId", walletId);
                o.addProperty("realName", w == null ? "" : w.userName);
                o.addProperty("mobileDesc", WePayIdentity.mobileDesc(state, token.userId));
                o.addProperty("payPasswordSet", !account.payPassword.isEmpty());
                JsonObject safe = new JsonObject();
                safe.addProperty("enableFaceScan", true);
                safe.addProperty("switchFaceScan", account.faceScan);
                safe.addProperty("enableFreePassword", true);
                safe.addProperty("switchFreePassword", account.freePassword);
                o.add("walletSafe", safe);
                return StubServer.res(200, "ok", o);
            }
            case "card/list": {
                JsonArray list = new JsonArray();
                for (Card c : account.cards) list.add(c.toJson());
                return StubServer.res(200, "ok", list);
            }
            case "password/check":
                if (account.payPassword.isEmpty()) return StubServer.res(813, "no payment password set", null);
                if (!keys(walletId, account.payPassword).equals(string(req, "password"))) {
                    return StubServer.res(811, "wrong payment password", null);
                }
                token.checked = true;
                return StubServer.res(200, "ok", new JsonObject());
            case "password/setup": {
                // a first password, or a new one once the old one (modify) or the owner's identity (forget) is checked
                String type = string(req, "checkPwdType");
                boolean allowed = type.equals("MODIFY_PAYMENT_PASSWORD") ? token.checked
                        : type.equals("FORGET_PAYMENT_PASSWORD") ? token.identified
                        : account.payPassword.isEmpty();
                if (!allowed) return StubServer.res(403, "the payment password cannot be set", null);
                String digits = digits(walletId, string(req, "password"));
                if (digits == null) return StubServer.res(400, "invalid payment password", null);
                account.payPassword = digits;
                return StubServer.res(200, "ok", new JsonObject());
            }
            case "user/info": {
                // the owner's record in the wallet, the name and number masked, and whether the ID card photos are uploaded
                Wallet.Account w = Wallet.account(state, token.userId, false);
                String name = w == null ? "" : w.userName, id = w == null ? "" : w.idCardNo;
                JsonObject o = new JsonObject();
                o.addProperty("nameDesc", name.isEmpty() ? "" : "*" + name.substring(1));
                o.addProperty("nationality", "CHN");
                o.addProperty("idCardType", "ID card");
                o.addProperty("idCardNoDesc", id.length() < 8 ? id : id.substring(0, 4) + "**********" + id.substring(id.length() - 4));
                o.addProperty("idCardValidity", "");
                o.addProperty("idCardPicStatus", WePayIdentity.idCardPicStatus(state, walletId));
                return StubServer.res(200, "ok", o);
            }
            case "safety/person_auth": {
                // no owner's face is on record here, so none has been verified
                JsonObject o = new JsonObject();
                o.addProperty("status", "Not verified");
                o.addProperty("passed", false);
                return StubServer.res(200, "ok", o);
            }
            case "safety/face/open":
            case "safety/free_password/open": {
                // the face photo is compared with the owner's; with none on record it is not recognised
                JsonObject o = new JsonObject();
                o.addProperty("status", "FAIL");
                o.addProperty("code", "EJ0000410");
                o.addProperty("cause", "the face was not recognised");
                return StubServer.res(200, "ok", o);
            }
            case "safety/face/close":
                account.faceScan = false;
                return StubServer.res(200, "ok", new JsonObject());
            case "safety/free_password/close":
                account.freePassword = false;
                return StubServer.res(200, "ok", new JsonObject());
            case "identity/check": {
                Wallet.Account w = Wallet.account(state, token.userId, false);
                if (w == null || w.idCardNo.isEmpty() || !w.idCardNo.equalsIgnoreCase(string(req, "idCardNo"))) {
                    return StubServer.res(400, "the ID number does not match", null);
                }
                token.identified = true;
                return StubServer.res(200, "ok", new JsonObject());
            }
            case "checkout/methods": {
                // the balance of the user's first wallet, then the bound cards
                Wallet.Account w = Wallet.account(state, token.userId, false);
                JsonArray list = new JsonArray();
                JsonObject balance = new JsonObject();
                balance.addProperty("id", "BALANCE");
                balance.addProperty("bankName", String.format("Balance (%d.%02d)", w == null ? 0 : w.balance / 100, w == null ? 0 : w.balance % 100));
                balance.addProperty("cardType", "BALANCE");
                list.add(balance);
                for (Card c : account.cards) list.add(c.toJson());
                JsonObject o = new JsonObject();
                o.addProperty("paymentModel", "BANK_CARD");
                o.add("cardList", list);
                return StubServer.res(200, "ok", o);
            }
            case "checkout/confirm":
                // the order is paid with the pay password (or the face, which no wallet has enabled here);
                // money moving in or out of the real world is billing, answered unpaid
                if (!CASH_COUNTER.contains(token.businessType)) return StubServer.res(401, "invalid token", null);
                if (req.has("facePhoto")) return StubServer.res(403, "face pay is not enabled", null);
                if (account.payPassword.isEmpty()) return StubServer.res(813, "no payment password set", null);
                if (!keys(walletId, account.payPassword).equals(string(req, "password"))) {
                    return StubServer.res(811, "wrong payment password", null);
                }
                return StubServer.res(Wallet.UNPAID, "unpaid: payments are not available", null);
            case "card/agreements":
            case "password/agreements": {
                JsonArray list = new JsonArray();
                for (Agreement g : state.wepayAgreements) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", g.title);
                    o.addProperty("url", g.url);
                    list.add(o);
                }
                return StubServer.res(200, "ok", list);
            }
            case "card/bind/apply":
                return bindApply(state, account, string(req, "cardNo"), string(req, "phone"));
            case "card/bind/sms": {
                Card c = binding(account, string(req, "bindCardId"));
                if (c == null) return StubServer.res(404, "no such card being bound", null);
                if (System.currentTimeMillis() - c.smsTime < SMS_COOL_MS) return StubServer.res(2333, "wait before asking a new code", null);
                sms(c);
                return StubServer.res(200, "ok", new JsonObject());
            }
            case "card/bind/confirm": {
                Card c = binding(account, string(req, "bindCardId"));
                if (c == null) return StubServer.res(404, "no such card being bound", null);
                if (!c.smsCode.equals(string(req, "smsCode"))) return StubServer.res(400, "wrong SMS code", null);
                if (c.cardType.equals("CREDIT") && (!string(req, "expiry").matches("(0[1-9]|1[0-2])/\\d\\d")
                        || !string(req, "cvv").matches("\\d{3}"))) {
                    return StubServer.res(400, "check the expiry and the security code", null);
                }
                account.binding.remove(c);
                c.smsCode = "";
                account.cards.add(c);
                return StubServer.res(200, "ok", new JsonObject());
            }
            default: {
                if (path.startsWith("cert/")) return WePayCerts.http(state, account, token, path, req);
                Map<String, Object> identity = WePayIdentity.http(state, token, path, req);
                return identity != null ? identity : WePayCodes.http(account, token, path);
            }
        }
    }

    static final long SMS_COOL_MS = 60_000;

    /** The businesses paid on the checkout counter. */
    private static final List<String> CASH_COUNTER = Arrays.asList("RECHARGE", "WITHHOLDING", "TRANSFER", "APP_PAY");

    /**
     * Starts binding a card: a valid number (Luhn) not bound yet and an 11-digit mobile number; the
     * card's bank and type come from its number's prefix, and an SMS code goes to the phone.
     */
    private static Map<String, Object> bindApply(State state, Account account, String cardNo, String phone) {
        if (!luhn(cardNo)) return StubServer.res(400, "invalid card number", null);
        if (!phone.matches("1\\d{10}")) return StubServer.res(400, "invalid phone number", null);
        for (Card c : account.cards) if (c.cardNo.equals(cardNo)) return StubServer.res(409, "card already bound", null);
        account.binding.removeIf(c -> c.cardNo.equals(cardNo));
        Card c = new Card();
        c.id = "c" + UUID.randomUUID().toString().substring(0, 8);
        c.cardNo = cardNo;
        c.phone = phone;
        c.bankName = "Bank";
        for (Bank b : state.wepayBanks) {
            if (cardNo.startsWith(b.bin)) {
                c.bankName = b.name;
                c.cardType = b.cardType;
            }
        }
        sms(c);
        account.binding.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("bindCardId", c.id);
        o.addProperty("bindCardCvv", c.cardType.equals("CREDIT"));
        return StubServer.res(200, "ok", o);
    }

    private static void sms(Card c) {
        c.smsCode = String.valueOf(100000 + RANDOM.nextInt(900000));
        c.smsTime = System.currentTimeMillis();
    }

    private static Card binding(Account account, String id) {
        for (Card c : account.binding) if (c.id.equals(id)) return c;
        return null;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The SMS code last sent for a card being bound to the wallet, or null. */
    static String smsCode(State state, String walletId) {
        Account a = state.wepay.get(walletId);
        return a == null || a.binding.isEmpty() ? null : a.binding.get(a.binding.size() - 1).smsCode;
    }

    /** The six digits the keyboard's keys stand for (each key tried against the ten digits), or null. */
    private static String digits(String walletId, String keys) {
        String[] k = keys.split(";");
        if (k.length != 6) return null;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < k.length; i++) {
            int found = -1;
            for (int d = 0; d <= 9 && found < 0; d++) {
                if (sha256(walletId + ":" + i + ":" + d).equals(k[i])) found = d;
            }
            if (found < 0) return null;
            b.append(found);
        }
        return b.toString();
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
