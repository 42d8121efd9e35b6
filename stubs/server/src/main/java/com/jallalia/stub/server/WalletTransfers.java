package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Transfers between mo wallets (the app's lib.red transfer screens over the long socket):
 * /mo_wallet/transfer/rule (the payee and the limits), check, create (paid with the pay password,
 * the amount leaves the sender's balance), detail, receive (it reaches the receiver's balance)
 * and refund (it goes back to the sender). A transfer not received in a day expires and goes back.
 * Order numbers are numbers, as a transfer by scanned code is told by its number.
 */
final class WalletTransfers {
    /** Limits in fen: one transfer at least, at most, and all of a day's transfers at most. */
    static final int MIN = 1;
    static final int MAX = 2_000_000;
    static final int DAY_MAX = 5_000_000;
    static final long DAY = 24L * 3600 * 1000;
    static final String SALT = "PASSWORD_SALT_PLACEHOLDER";

    /** A transfer: status 1 waiting, 2 received, 3 expired (back to the sender), 4 returned. */
    static final class Transfer {
        String orderNo = "";
        long senderId;
        long receiverId;
        long amount;
        int status = 1;
        long createTime;
        long completeTime;
    }

    /** The salted SHA-256 form (as the app sends it) of the 6-digit pay password kept as its MD5. */
    private static final Map<String, String> SALTED = new HashMap<>();

    private WalletTransfers() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/mo_wallet/transfer/rule": {
                State.User u = user(state, param.get("user_id").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.id);
                o.addProperty("nickName", u.nickname);
                o.addProperty("realName", u.realName);
                o.addProperty("userIcon", u.avatar);
                o.addProperty("maxAmount", MAX);
                o.addProperty("minAmount", MIN);
                o.addProperty("dayRemain", DAY_MAX - sentToday(state, user));
                return o;
            }
            case "/mo_wallet/transfer/check":
                check(state, mo(state, user), param.get("amount").getAsLong());
                return new JsonObject();
            case "/mo_wallet/transfer/create": {
                Wallet.Account a = mo(state, user);
                if (!payPwdMatches(a, string(param, "password"))) throw new LongSocket.Refused(811, "wrong pay password");
                long amount = param.get("amount").getAsLong();
                check(state, a, amount);
                Transfer t = new Transfer();
                t.orderNo = String.valueOf(++state.lastTransferNo);
                t.senderId = user;
                t.receiverId = user(state, param.get("receiver").getAsLong()).id;
                t.amount = amount;
                t.createTime = System.currentTimeMillis();
                state.transfers.add(t);
                move(a, -amount, "WEBOX_TRANSFER", t.createTime);
                JsonObject o = new JsonObject();
                o.addProperty("orderNo", t.orderNo);
                o.addProperty("createTime", t.createTime);
                return o;
            }
            case "/mo_wallet/transfer/detail": {
                Transfer t = transfer(state, string(param, "order_no"), user);
                JsonObject o = new JsonObject();
                o.addProperty("orderNo", t.orderNo);
                o.addProperty("senderId", t.senderId);
                o.addProperty("sender", user(state, t.senderId).nickname);
                o.addProperty("receiverId", t.receiverId);
                o.addProperty("receiver", user(state, t.receiverId).nickname);
                o.addProperty("amount", t.amount);
                o.addProperty("statusCode", t.status);
                o.addProperty("createTime", time(t.createTime));
                o.addProperty("completeTime", t.completeTime == 0 ? "" : time(t.completeTime));
                return o;
            }
            case "/mo_wallet/transfer/receive":
            case "/mo_wallet/transfer/refund": {
                Transfer t = transfer(state, string(param, "order_no"), user);
                if (t.receiverId != user) throw new LongSocket.Refused(403, "only the receiver may do that");
                if (t.status != 1) throw new LongSocket.Refused(400, "the transfer is no longer waiting");
                boolean receive = method.endsWith("receive");
                t.status = receive ? 2 : 4;
                t.completeTime = System.currentTimeMillis();
                move(receive ? mo(state, user) : Wallet.account(state, t.senderId, true), t.amount, "WEBOX_TRANSFER", t.completeTime);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private static void check(State state, Wallet.Account a, long amount) {
        if (amount < MIN || amount > MAX) throw new LongSocket.Refused(400, "amount out of range");
        if (sentToday(state, a.userId) + amount > DAY_MAX) throw new LongSocket.Refused(400, "over today's limit");
        if (a.moBalance < amount) throw new LongSocket.Refused(809, "balance too low");
    }

    private static long sentToday(State state, long user) {
        long since = System.currentTimeMillis() - DAY, sum = 0;
        for (Transfer t : state.transfers) if (t.senderId == user && t.createTime > since) sum += t.amount;
        return sum;
    }

    /** The transfer of the sender or receiver user; one waiting past a day expires first. */
    private static Transfer transfer(State state, String orderNo, long user) {
        for (Transfer t : state.transfers) {
            if (!t.orderNo.equals(orderNo) || (t.senderId != user && t.receiverId != user)) continue;
            if (t.status == 1 && System.currentTimeMillis() - t.createTime > DAY) {
                t.status = 3;
                t.completeTime = t.createTime + DAY;
                move(Wallet.account(state, t.senderId, true), t.amount, "WEBOX_TRANSFER", t.completeTime);
            }
            return t;
        }
        throw new LongSocket.Refused(404, "no such transfer");
    }

    /** Changes the mo balance by amount and keeps the bill. */
    private static void move(Wallet.Account a, long amount, String kind, long when) {
        move(a, 1, amount, kind, when);
    }

    /** Changes the balance of wallet (0 the first wallet, 1 the mo wallet) by amount and keeps the bill. */
    static void move(Wallet.Account a, int wallet, long amount, String kind, long when) {
        long balance = wallet == 0 ? (a.balance += amount) : (a.moBalance += amount);
        Wallet.Bill b = new Wallet.Bill();
        for (Wallet.Bill old : a.bills) b.id = Math.max(b.id, old.id);
        b.id++;
        b.wallet = wallet;
        b.tradeType = kind;
        b.direction = amount < 0 ? "DECREASE" : "INCREASE";
        b.amount = Math.abs(amount);
        b.balance = balance;
        b.createTime = when;
        a.bills.add(0, b);
    }

    static boolean payPwdMatches(Wallet.Account a, String salted) {
        if (a.payPwd.isEmpty() || salted.isEmpty()) return false;
        String kept = SALTED.computeIfAbsent(a.payPwd, WalletTransfers::saltedOf);
        return kept.equals(salted.replace("\n", ""));
    }

    /** Finds the 6 digits whose MD5 is md5 and answers their salted SHA-256 (Base64); "" for none. */
    private static String saltedOf(String md5) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            for (int i = 0; i < 1_000_000; i++) {
                String pin = String.format("%06d", i);
                if (!hex(m.digest(pin.getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(md5)) continue;
                byte[] sha = MessageDigest.getInstance("SHA-256").digest((SALT + pin).getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(sha);
            }
            return "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Wallet.Account mo(State state, long user) {
        Wallet.Account a = Wallet.account(state, user, false);
        if (a == null || !a.moOpen) throw new LongSocket.Refused(404, "no wallet");
        return a;
    }

    static State.User user(State state, long id) {
        for (State.User u : state.users) if (u.id == id) return u;
        throw new LongSocket.Refused(404, "no such user");
    }

    static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(millis));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
