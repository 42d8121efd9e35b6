package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Transfers of the first wallet (the app's lib.red transfer screens when that wallet is open, over the
 * long socket). /history/transferI {target_user_id} names the payee and the limits (those of
 * WalletTransfers); /transfer/create {target_user_id, amount} checks them and the balance (809) and
 * hands out a pay SDK business token (TRANSFER) with a numeric requestId, which the checkout counter
 * (WePay) answers unpaid, so no order is kept and no balance changes. The state's paid transfers
 * (sx_transfers) are read with /transfer/query {request_id} and taken (/transfer/recv) or returned
 * (/transfer/refuse) by their receiver: orderStatus INIT waiting, SUCCESS received, REJECT returned,
 * TIMEOUT not taken in a day (back to the sender).
 */
final class SxTransfers {

    /** A paid transfer of the first wallet; amounts in fen, times in ms. */
    static final class Transfer {
        long requestId;
        long senderId;
        long receiverId;
        long amount;
        String orderStatus = "INIT";
        long createTime;
        long completeTime;
    }

    private SxTransfers() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/history/transferI": {
                State.User u = WalletTransfers.user(state, param.get("target_user_id").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.id);
                o.addProperty("nickName", u.nickname);
                o.addProperty("realName", realName(state, u.id));
                o.addProperty("userIcon", u.avatar);
                o.addProperty("height", WalletTransfers.MAX);
                o.addProperty("low", WalletTransfers.MIN);
                o.addProperty("usableAm", WalletTransfers.DAY_MAX - sentToday(state, user));
                return o;
            }
            case "/transfer/create": {
                Wallet.Account a = Wallet.account(state, user, false);
                WalletTransfers.user(state, param.get("target_user_id").getAsLong());
                long amount = param.get("amount").getAsLong();
                if (amount < WalletTransfers.MIN || amount > WalletTransfers.MAX) throw new LongSocket.Refused(400, "amount out of range");
                if (sentToday(state, user) + amount > WalletTransfers.DAY_MAX) throw new LongSocket.Refused(400, "over today's limit");
                if (a == null || a.balance < amount) throw new LongSocket.Refused(809, "balance too low");
                JsonObject business = new JsonObject();
                business.addProperty("business_type", "TRANSFER");
                JsonObject o = WePay.socket(state, "/wallet/token", business, user).getAsJsonObject();
                o.addProperty("requestId", String.valueOf(state.wepayTokens.size()));
                return o;
            }
            case "/transfer/query":
                if (!param.has("request_id")) return null;
                return info(state, transfer(state, param.get("request_id").getAsLong(), user));
            case "/transfer/recv":
            case "/transfer/refuse": {
                Transfer t = transfer(state, param.get("request_id").getAsLong(), user);
                if (t.receiverId != user) throw new LongSocket.Refused(403, "only the receiver may do that");
                if (!t.orderStatus.equals("INIT")) throw new LongSocket.Refused(400, "the transfer is no longer waiting");
                boolean receive = method.endsWith("recv");
                t.orderStatus = receive ? "SUCCESS" : "REJECT";
                t.completeTime = System.currentTimeMillis();
                move(state, receive ? user : t.senderId, t.amount, receive ? "WEBOX_TRANSFER" : "WEBOX_TRANSFER_REFUND", t.completeTime);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private static JsonObject info(State state, Transfer t) {
        JsonObject o = new JsonObject();
        o.addProperty("requestId", String.valueOf(t.requestId));
        o.addProperty("senderId", t.senderId);
        o.addProperty("sender", WalletTransfers.user(state, t.senderId).nickname);
        o.addProperty("senderNickName", WalletTransfers.user(state, t.senderId).nickname);
        o.addProperty("senderRealName", realName(state, t.senderId));
        o.addProperty("receiverId", t.receiverId);
        o.addProperty("receiverNickName", WalletTransfers.user(state, t.receiverId).nickname);
        o.addProperty("receiverRealName", realName(state, t.receiverId));
        o.addProperty("amount", t.amount);
        o.addProperty("orderStatus", t.orderStatus);
        o.addProperty("createTime", WalletTransfers.time(t.createTime));
        o.addProperty("completeDatetime", t.completeTime == 0 ? "" : WalletTransfers.time(t.completeTime));
        return o;
    }

    /** The sender's or receiver's transfer; one waiting past a day expires first. */
    private static Transfer transfer(State state, long requestId, long user) {
        for (Transfer t : state.sxTransfers) {
            if (t.requestId != requestId || (t.senderId != user && t.receiverId != user)) continue;
            if (t.orderStatus.equals("INIT") && System.currentTimeMillis() - t.createTime > WalletTransfers.DAY) {
                t.orderStatus = "TIMEOUT";
                t.completeTime = t.createTime + WalletTransfers.DAY;
                move(state, t.senderId, t.amount, "WEBOX_TRANSFER_TIMEOUT", t.completeTime);
            }
            return t;
        }
        throw new LongSocket.Refused(404, "no such transfer");
    }

    private static long sentToday(State state, long user) {
        long since = System.currentTimeMillis() - WalletTransfers.DAY, sum = 0;
        for (Transfer t : state.sxTransfers) if (t.senderId == user && t.createTime > since) sum += t.amount;
        return sum;
    }

    /** Adds amount to the user's first-wallet balance and keeps the bill. */
    private static void move(State state, long user, long amount, String kind, long when) {
        WalletTransfers.move(Wallet.account(state, user, true), 0, amount, kind, when);
    }

    private static String realName(State state, long user) {
        Wallet.Account a = Wallet.account(state, user, false);
        return a == null ? "" : a.userName;
    }
}
