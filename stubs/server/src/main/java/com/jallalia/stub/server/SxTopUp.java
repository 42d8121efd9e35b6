package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The first wallet's top-up and withdrawal (the app's lib.red RechargeActivity and WithdrawActivity
 * over the long socket). /wallet/query names their limits and the withdrawal's fee (limits): amounts
 * in fen, the fee amount * rate plus sAmount below boundary and bAmount from it. /recharge/create and
 * /withdraw/create {amount} check the amount against them (a withdrawal also against the balance: 809)
 * and answer {token, requestId}: the token a pay SDK business token (RECHARGE or WITHHOLDING) for the
 * checkout counter (WePay), the request id its number among the tokens handed out. Moving money in or
 * out of the real world is billing: the counter answers unpaid, and no order or balance changes.
 */
final class SxTopUp {
    static final long RECHARGE_LOW = 1000;
    static final long RECHARGE_HEIGHT = 100_000;
    static final String RATE = "0.006";
    static final int S_AMOUNT = 200;
    static final int B_AMOUNT = 100;
    static final int BOUNDARY = 10_000;
    static final int LOWEST = 1000;
    static final int TALLEST = 500_000;

    private SxTopUp() {
    }

    /** Adds the limits and the fee to the first wallet's /wallet/query answer. */
    static void limits(JsonObject o) {
        o.addProperty("rechargeLow", RECHARGE_LOW);
        o.addProperty("rechargeHeight", RECHARGE_HEIGHT);
        o.addProperty("rate", RATE);
        o.addProperty("sAmount", S_AMOUNT);
        o.addProperty("bAmount", B_AMOUNT);
        o.addProperty("boundary", BOUNDARY);
        o.addProperty("lowest", LOWEST);
        o.addProperty("tallest", TALLEST);
        o.addProperty("tip", "Fee " + Double.parseDouble(RATE) * 100 + "% plus " + S_AMOUNT / 100 + " yuan below "
                + BOUNDARY / 100 + " yuan,\\n" + B_AMOUNT / 100 + " yuan from " + BOUNDARY / 100 + " yuan");
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        boolean withdraw = method.equals("/withdraw/create");
        if (!withdraw && !method.equals("/recharge/create")) return null;
        Wallet.Account a = Wallet.account(state, user, false);
        long amount = param.has("amount") ? param.get("amount").getAsLong() : 0;
        if (withdraw ? amount < LOWEST || amount > TALLEST : amount < RECHARGE_LOW || amount > RECHARGE_HEIGHT) {
            throw new LongSocket.Refused(400, "amount out of range");
        }
        if (withdraw && a != null && amount > a.balance) throw new LongSocket.Refused(809, "balance too low");
        JsonObject business = new JsonObject();
        business.addProperty("business_type", withdraw ? "WITHHOLDING" : "RECHARGE");
        JsonObject o = WePay.socket(state, "/wallet/token", business, user).getAsJsonObject();
        o.addProperty("requestId", String.valueOf(state.wepayTokens.size()));
        return o;
    }
}
