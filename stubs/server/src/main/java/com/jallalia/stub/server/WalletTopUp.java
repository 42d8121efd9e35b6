package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;

/**
 * The mo wallet's top-up from a bound bank card and withdrawal to one (the app's lib.red
 * WalletRechargeActivity and WalletWithdrawActivity over the long socket). A top-up order
 * (/mo_wallet/recharge/smsSend {bank_rid, amount, is_re_send, order_no}) sends an SMS code (type 13)
 * to the card's phone, /mo_wallet/recharge/create {order_no, code} takes the code (used up); a
 * withdrawal is checked (/mo_wallet/withdraw/check {bank_rid, amount}: the user's card, the amount
 * within the limit and the balance) and ordered with the pay password as the app salts and hashes it
 * (/mo_wallet/withdraw/create, 811 wrong). Moving the money from or to the card is billing: asking how
 * an order ended (recharge/rechargeVerify, withdraw/verify {order_no}) answers status 400, unpaid, and
 * no balance changes.
 */
final class WalletTopUp {
    /** The top-up's limits in fen, as the app's top-up screen has them. */
    static final int RECHARGE_MIN = 1000;
    static final int RECHARGE_MAX = 500_000;
    static final int SMS_TYPE = 13;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** An order: its number, its user, card and amount in fen; submitted once paid for with the code or password. */
    static final class Order {
        String orderNo = "";
        long userId;
        long bankRid;
        long amount;
        boolean withdraw;
        boolean submitted;
    }

    private WalletTopUp() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/mo_wallet/recharge/smsSend": {
                Wallet.openMo(state, user);
                WalletBanks.Card card = card(state, user, param);
                long amount = param.get("amount").getAsLong();
                if (amount < RECHARGE_MIN || amount > RECHARGE_MAX) throw new LongSocket.Refused(400, "amount out of range");
                Order o;
                if (param.has("is_re_send") && param.get("is_re_send").getAsBoolean()) {
                    o = order(state, user, param, false);
                } else {
                    o = new Order();
                    o.orderNo = "T" + (state.topUpOrders.size() + 1);
                    o.userId = user;
                    o.bankRid = card.recordId;
                    o.amount = amount;
                    state.topUpOrders.add(o);
                }
                state.smsCodes.put(card.phone + ":" + SMS_TYPE, String.format("%06d", RANDOM.nextInt(1_000_000)));
                JsonObject a = new JsonObject();
                a.addProperty("orderNo", o.orderNo);
                a.addProperty("amount", o.amount);
                a.addProperty("phone", card.phone);
                return a;
            }
            case "/mo_wallet/recharge/create": {
                Order o = order(state, user, param, false);
                WalletBanks.Card card = card(state, user, param);
                String key = card.phone + ":" + SMS_TYPE, code = state.smsCodes.get(key);
                if (o.submitted || code == null || !code.equals(string(param, "code"))) throw new LongSocket.Refused(400, "wrong SMS code");
                state.smsCodes.remove(key);
                o.submitted = true;
                return created(o);
            }
            case "/mo_wallet/withdraw/check":
                checkWithdraw(state, user, param);
                return new JsonObject();
            case "/mo_wallet/withdraw/create": {
                Wallet.Account a = Wallet.openMo(state, user);
                if (!WalletTransfers.payPwdMatches(a, string(param, "password"))) throw new LongSocket.Refused(811, "wrong pay password");
                WalletBanks.Card card = checkWithdraw(state, user, param);
                Order o = new Order();
                o.orderNo = "T" + (state.topUpOrders.size() + 1);
                o.userId = user;
                o.bankRid = card.recordId;
                o.amount = param.get("amount").getAsLong();
                o.withdraw = true;
                o.submitted = true;
                state.topUpOrders.add(o);
                return created(o);
            }
            case "/mo_wallet/recharge/rechargeVerify":
            case "/mo_wallet/withdraw/verify": {
                Order o = order(state, user, param, method.endsWith("/verify"));
                if (!o.submitted) throw new LongSocket.Refused(400, "order not paid for");
                JsonObject a = new JsonObject();
                a.addProperty("status", 400);
                a.addProperty("msg", "unpaid: payments are not available");
                return a;
            }
            default:
                return null;
        }
    }

    private static WalletBanks.Card checkWithdraw(State state, long user, JsonObject param) {
        Wallet.Account a = Wallet.openMo(state, user);
        WalletBanks.Card card = card(state, user, param);
        long amount = param.get("amount").getAsLong();
        if (amount <= 0 || amount > WalletBanks.WITHDRAW_MAX) throw new LongSocket.Refused(400, "amount out of range");
        if (amount > a.moBalance) throw new LongSocket.Refused(809, "balance too low");
        return card;
    }

    private static WalletBanks.Card card(State state, long user, JsonObject param) {
        long id = param.has("bank_rid") ? param.get("bank_rid").getAsLong() : 0;
        for (WalletBanks.Card c : WalletBanks.cards(state, user)) if (c.recordId == id) return c;
        throw new LongSocket.Refused(404, "no such card");
    }

    private static Order order(State state, long user, JsonObject param, boolean withdraw) {
        String no = string(param, "order_no");
        for (Order o : state.topUpOrders) {
            if (o.userId == user && o.withdraw == withdraw && o.orderNo.equals(no)) return o;
        }
        throw new LongSocket.Refused(404, "no such order");
    }

    private static JsonObject created(Order o) {
        JsonObject a = new JsonObject();
        a.addProperty("orderNo", o.orderNo);
        a.addProperty("createTime", System.currentTimeMillis());
        return a;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
