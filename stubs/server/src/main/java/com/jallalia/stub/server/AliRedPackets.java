package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Alipay red packet server (the app's lib.red AliPaySocketApi over the long socket, op 252):
 * /ali_red_packet/config (the switch and the rules text), user_auth_sign and user_auth_handle (the user's Alipay
 * authorisation: the request to sign, then the auth code Alipay gave, kept as the user's account), send (an order
 * for a friend, paid in Alipay with the order text it answers), send_handle (the app's report of that payment),
 * receive and info. Alipay itself is not here, so no payment is ever confirmed: a report of a paid order is
 * answered unpaid (402) and the order stays unpaid; a report of an unpaid one closes it. Packets paid before
 * may be in the state; the money of one opened goes to the receiver's Alipay account, outside the wallets.
 */
final class AliRedPackets {
    /** A user without an authorised Alipay account (the app then asks for the authorisation). */
    static final int NOT_AUTHORISED = 805;
    /** Limits of one packet in fen. */
    static final int MIN = 1;
    static final int MAX = 20_000;

    /** The state's "ali_red". */
    static final class Store {
        boolean open = true;
        String rules = "An Alipay red packet holds 0.01 to 200 yuan and goes into the authorised Alipay account "
                + "of the friend who opens it; one not opened in 24 hours expires and goes back.";
        /** The authorised Alipay accounts by user id. */
        Map<Long, String> accounts = new LinkedHashMap<>();
        List<Packet> packets = new ArrayList<>();
        long lastNo = 5_000_000;
    }

    /** A packet: status 0 not paid yet, 1 paid and waiting, 2 opened, 3 expired, 4 closed unpaid. */
    static final class Packet {
        String orderNo = "";
        long senderId;
        long receiverId;
        long amount;
        String remark = "";
        int status;
        long createTime;
        long receiveTime;
        String payDesc = "";
    }

    private AliRedPackets() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        Store s = state.aliRed;
        switch (method) {
            case "/ali_red_packet/config": {
                JsonObject remark = new JsonObject();
                remark.addProperty("extra", s.rules);
                JsonObject o = new JsonObject();
                o.addProperty("switch", s.open);
                o.add("remark", remark);
                return o;
            }
            case "/ali_red_packet/user_auth_sign": {
                JsonObject o = new JsonObject();
                o.addProperty("sign_value", "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&target_id=" + user);
                return o;
            }
            case "/ali_red_packet/user_auth_handle": {
                String code = param.has("auth_code") ? param.get("auth_code").getAsString() : "";
                if (code.isEmpty()) throw new LongSocket.Refused(400, "no auth code");
                s.accounts.put(user, code);
                return new JsonObject();
            }
            case "/ali_red_packet/send":
                return send(state, s, param.get("amount").getAsLong(), param.get("remark").getAsString(),
                        param.get("target_user_id").getAsLong(), user);
            case "/ali_red_packet/send_handle": {
                Packet p = packet(s, param.get("order_no").getAsString());
                if (p.senderId != user) throw new LongSocket.Refused(403, "not your order");
                if (p.status != 0) throw new LongSocket.Refused(400, "the order is not waiting for payment");
                p.payDesc = param.has("desc") ? param.get("desc").getAsString() : "";
                if (param.get("status").getAsBoolean()) throw new LongSocket.Refused(Wallet.UNPAID, "no payment arrived");
                p.status = 4;
                return new JsonPrimitive("closed");
            }
            case "/ali_red_packet/receive": {
                Packet p = packet(s, param.get("order_no").getAsString());
                expire(p);
                if (p.receiverId != user || p.status == 0 || p.status == 4) {
                    throw new LongSocket.Refused(800, "this red packet can't be opened");
                }
                if (p.status == 3) throw new LongSocket.Refused(802, "this red packet has expired");
                if (p.status == 1) {
                    if (!s.accounts.containsKey(user)) {
                        throw new LongSocket.Refused(NOT_AUTHORISED, "authorise an Alipay account first");
                    }
                    p.status = 2;
                    p.receiveTime = System.currentTimeMillis();
                }
                return info(state, s, p);
            }
            case "/ali_red_packet/info": {
                Packet p = packet(s, param.get("order_no").getAsString());
                if (p.senderId != user && p.receiverId != user) throw new LongSocket.Refused(403, "not your red packet");
                expire(p);
                return info(state, s, p);
            }
            default:
                return null;
        }
    }

    /** A new order for friend to, waiting for payment: its number and the Alipay order text to pay. */
    private static JsonObject send(State state, Store s, long amount, String remark, long to, long user) {
        if (!s.open) throw new LongSocket.Refused(801, "Alipay red packets are closed");
        String account = s.accounts.get(user);
        if (account == null) throw new LongSocket.Refused(NOT_AUTHORISED, "authorise an Alipay account first");
        if (amount < MIN || amount > MAX) throw new LongSocket.Refused(400, "the amount is out of range");
        State.User sender = ImScreens.user(state, user);
        if (sender == null || !sender.friends.contains(to)) throw new LongSocket.Refused(403, "not friends");
        Packet p = new Packet();
        p.orderNo = String.valueOf(++s.lastNo);
        p.senderId = user;
        p.receiverId = to;
        p.amount = amount;
        p.remark = remark;
        p.createTime = System.currentTimeMillis();
        s.packets.add(0, p);
        JsonObject o = new JsonObject();
        o.addProperty("order_no", p.orderNo);
        o.addProperty("sign_value", "method=alipay.fund.trans.app.pay&out_biz_no=" + p.orderNo
                + "&trans_amount=" + String.format(Locale.US, "%.2f", amount / 100.0)
                + "&payer_binded_alipay_uid=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&order_title=" + URLEncoder.encode(remark, StandardCharsets.UTF_8));
        return o;
    }

    private static Packet packet(Store s, String orderNo) {
        for (Packet p : s.packets) if (p.orderNo.equals(orderNo)) return p;
        throw new LongSocket.Refused(800, "no such red packet");
    }

    /** A paid packet not opened within a day has expired. */
    private static void expire(Packet p) {
        if (p.status == 1 && System.currentTimeMillis() - p.createTime > RedPackets.EXPIRES) p.status = 3;
    }

    private static JsonObject info(State state, Store s, Packet p) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", p.amount);
        o.addProperty("remark", p.remark);
        o.addProperty("status", p.status);
        o.addProperty("send_time", time(p.createTime));
        o.addProperty("receive_time", p.receiveTime == 0 ? "" : time(p.receiveTime));
        o.add("sender_info", person(state, p.senderId));
        o.add("receiver_info", person(state, p.receiverId));
        o.addProperty("alipay_account", p.status == 2 ? s.accounts.getOrDefault(p.receiverId, "") : "");
        return o;
    }

    private static JsonObject person(State state, long id) {
        State.User u = ImScreens.user(state, id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nick_name", u == null ? "" : u.nickname);
        o.addProperty("user_icon", u == null ? "" : u.avatar);
        return o;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
