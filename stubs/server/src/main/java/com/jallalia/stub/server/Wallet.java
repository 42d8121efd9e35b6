package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallets (the app's lib.red over the long socket). Each user has at most one account, kept in
 * the state's "wallets": the first wallet (opened with a real name: status 401 before, 200 in use,
 * 201 or 1 when it is to be upgraded; balance in fen) and the mo wallet (opened with
 * /mo_wallet/authOpen; its pay password kept as the MD5 the app sends). Their bills and mails (a
 * mail when the wallet is opened; /wallet/mail/list, /wallet/mail/read) are kept per account,
 * newest first. Money in or out of the real world (top-up and withdrawal: SxTopUp, purchases, WeChat
 * pay) is billing: it is refused as unpaid and changes nothing (a mass-card purchase keeps its order,
 * unpaid).
 */
final class Wallet {
    static final int UNPAID = 402;

    static final class Account {
        long userId;
        String walletId = "";
        int status = 401;
        long balance;
        String userName = "";
        String idCardNo = "";
        boolean moOpen;
        String moWalletId = "";
        long moBalance;
        String payPwd = "";
        List<Bill> bills = new ArrayList<>();
        List<Mail> mails = new ArrayList<>();
        /** The red packets this user sent, newest first. */
        List<RedPacket> packets = new ArrayList<>();
        /** The first wallet's red packet records the user deleted (SxRedRecords). */
        List<String> redDeleted = new ArrayList<>();
        /** The ID card photos' addresses the mo wallet was given (IdCardPhotos). */
        String cardFront = "";
        String cardBack = "";
    }

    /** A pretty number a user holds (state "pretty_numbers" by user id): its class and renewal price in fen. */
    static final class PrettyNumber {
        String number = "";
        String className = "";
        long price;
    }

    /** A single-chat red packet paid from the sender's mo wallet: status 1 while it waits for the receiver. */
    static final class RedPacket {
        String orderNo = "";
        long receiverId;
        long amount;
        String remark = "";
        int status = 1;
        long createTime;
        /** Of a group packet (RedPackets): the group, packetType 1 fixed, 2 lucky, 3 exclusive, the parts still to take. */
        long groupId;
        int packetType;
        int count = 1;
        List<Long> parts = new ArrayList<>();
        /** Who took what: [user id, amount, time]. */
        List<long[]> receipts = new ArrayList<>();
    }

    /** Red packet limits in fen (/mo_wallet/config). */
    static final int RED_MIN = 1;
    static final int RED_MAX = 20000;

    /** A wallet mail: readStatus 1 once the user read it. */
    static final class Mail {
        long id;
        String title = "";
        String content = "";
        long sendTime;
        int readStatus;
    }

    /**
     * A bill: its id (a number), the wallet it is of (0 the first, 1 the mo wallet), kind (e.g.
     * WEBOX_RECHARGE, WEBOX_TRANSFER, WEBOX_REDPACKET), direction (INCREASE or DECREASE), amount
     * and the balance after it in fen, time (ms), state and remark.
     */
    static final class Bill {
        long id;
        int wallet;
        String tradeType = "";
        String tradeSubType = "";
        String direction = "INCREASE";
        long amount;
        long balance;
        long createTime;
        String orderStatus = "SUCCESS";
        String remark = "";
    }

    private Wallet() {
    }

    static Account account(State state, long user, boolean create) {
        for (Account a : state.wallets) if (a.userId == user) return a;
        if (!create) return null;
        Account a = new Account();
        a.userId = user;
        state.wallets.add(a);
        return a;
    }

    /** The answer to a wallet method, or null when it is not one. */
    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/wallet/query":
                return first(account(state, user, false));
            case "/wallet/create": {
                Account a = account(state, user, true);
                String name = string(param, "name");
                String id = string(param, "id").toUpperCase();
                if (!name.isEmpty() || !id.isEmpty()) {
                    if (name.isEmpty() || !ImSocket.identityValid(id)) {
                        throw new LongSocket.Refused(400, "name and ID number do not match");
                    }
                    a.userName = name;
                    a.idCardNo = id;
                } else if (a.userName.isEmpty()) {
                    throw new LongSocket.Refused(400, "real name required");
                }
                if (a.walletId.isEmpty()) {
                    a.walletId = "W" + user;
                    mail(a, "Wallet opened", "Your wallet is open in the name of " + a.userName + ".");
                }
                a.status = 200;
                JsonObject o = new JsonObject();
                o.addProperty("walletId", a.walletId);
                return o;
            }
            case "/wallet/upgrade": {
                Account a = account(state, user, false);
                if (a == null || a.walletId.isEmpty()) throw new LongSocket.Refused(404, "no wallet");
                if (a.status == 1 || a.status == 201) a.status = 200;
                return new JsonObject();
            }
            case "/wallet/mail/list": {
                JsonArray list = new JsonArray();
                Account a = account(state, user, false);
                if (a != null) {
                    for (Mail m : a.mails) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        o.addProperty("title", m.title);
                        o.addProperty("content", m.content);
                        o.addProperty("send_time", m.sendTime);
                        o.addProperty("create_time", m.sendTime);
                        o.addProperty("readStatus", m.readStatus);
                        list.add(o);
                    }
                }
                return list;
            }
            case "/wallet/mail/read": {
                Account a = account(state, user, false);
                long id = param.has("id") ? param.get("id").getAsLong() : 0;
                if (a != null) for (Mail m : a.mails) if (id == 0 || m.id == id) m.readStatus = 1;
                return new JsonObject();
            }
            case "/record/list":
            case "/wallet/history": {
                // the first wallet's bills between two times, newest first, page by page
                boolean days = method.equals("/wallet/history");
                String from = string(param, "start_time"), to = string(param, "end_time");
                if (days) to = to + " 23:59:59";
                String direction = string(param, "direction"), type = string(param, "trade_type");
                List<Bill> found = new ArrayList<>();
                Account a = account(state, user, false);
                if (a != null) for (Bill b : a.bills) {
                    String t = time(b.createTime);
                    if (b.wallet != 0 || t.compareTo(from) < 0 || t.compareTo(to) > 0) continue;
                    if (!direction.isEmpty() && !direction.equals(b.direction)) continue;
                    if (!type.isEmpty() && !type.equals(b.tradeType)) continue;
                    found.add(b);
                }
                return page(found, param, "page", 20);
            }
            case "/record/detail":
                return bill(bill(state, user, string(param, "trade_record_id")));
            case "/recharge/query":
            case "/withdraw/query":
                return bill(bill(state, user, string(param, "request_id")));
            case "/record/del": {
                Account a = account(state, user, false);
                JsonElement ids = param.get("trade_record_ids");
                if (a != null && ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) a.bills.removeIf(b -> String.valueOf(b.id).equals(id.getAsString()));
                }
                return new JsonObject();
            }
            case "/mo_wallet/incomeOrExpenditureRecord": {
                // the mo wallet's records of a kind (1 income, 2 expense), 20 a page from page_index 1
                String direction = param.has("record_type") && param.get("record_type").getAsInt() == 1 ? "INCREASE" : "DECREASE";
                List<Bill> found = new ArrayList<>();
                Account a = account(state, user, false);
                if (a != null) for (Bill b : a.bills) if (b.wallet == 1 && b.direction.equals(direction)) found.add(b);
                JsonArray list = new JsonArray();
                for (JsonElement e : page(found, param, "page_index", 20)) {
                    JsonObject b = e.getAsJsonObject(), o = new JsonObject();
                    o.addProperty("opTime", b.get("opTime").getAsLong());
                    o.add("typeTitle", b.get("tradeType"));
                    o.add("amount", b.get("amount"));
                    o.add("remark", b.get("remark"));
                    o.addProperty("statusCode", 1);
                    list.add(o);
                }
                return list;
            }
            case "/index/safe_tips": {
                JsonObject o = new JsonObject();
                o.addProperty("safeTips", "Only send money to people you know.");
                return o;
            }
            case "/mo_wallet/index":
                return mo(account(state, user, false));
            case "/mo_wallet/authOpen": {
                Account a = account(state, user, true);
                a.moOpen = true;
                if (a.moWalletId.isEmpty()) a.moWalletId = "M" + user;
                return new JsonObject();
            }
            case "/mo_wallet/setOrResetPayPwd": {
                Account a = openMo(state, user);
                a.payPwd = string(param, "pass_word");
                return new JsonObject();
            }
            case "/mo_wallet/payPwdCheck": {
                Account a = openMo(state, user);
                if (a.payPwd.isEmpty() || !a.payPwd.equals(string(param, "pass_word"))) {
                    throw new LongSocket.Refused(811, "wrong pay password");
                }
                return new JsonObject();
            }
            case "/wallet/mass_card":
                // the card order is kept, unpaid, for the user's purchase history
                MassSend.order(state, user, param.get("card_id").getAsLong());
                throw new LongSocket.Refused(UNPAID, "unpaid: payments are not available");
            case "/wallet/pretty_number/my": {
                // the user's pretty numbers by class, in the order kept, each with its renewal price
                Map<String, JsonArray> byClass = new LinkedHashMap<>();
                for (PrettyNumber n : state.prettyNumbers.getOrDefault(user, List.of())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("number", n.number);
                    o.addProperty("price", n.price);
                    byClass.computeIfAbsent(n.className, k -> new JsonArray()).add(o);
                }
                JsonArray groups = new JsonArray();
                byClass.forEach((name, numbers) -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("className", name);
                    g.addProperty("more", 0);
                    g.add("numberList", numbers);
                    groups.add(g);
                });
                return groups;
            }
            case "/wallet/pretty_number":
            case "/wallet/super_group":
            case "/wallet/vip":
            case "/wx/pay":
                throw new LongSocket.Refused(UNPAID, "unpaid: payments are not available");
            default:
                return redPacket(state, method, param, user);
        }
    }

    /**
     * Sending a single-chat red packet: its limits, the check before paying (809: balance too
     * low) and the paying with the pay password (811: wrong), which moves the amount out of the
     * sender's mo wallet into the packet the sender's account keeps.
     */
    private static JsonElement redPacket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/mo_wallet/config": {
                JsonObject o = new JsonObject();
                o.addProperty("switch", true);
                o.addProperty("single_packet_mini_amount", RED_MIN);
                o.addProperty("single_packet_max_amount", RED_MAX);
                o.addProperty("group_packet_mini_amount", RED_MIN);
                o.addProperty("group_packet_max_amount", RED_MAX);
                o.addProperty("group_packet_mini_count", 1);
                o.addProperty("group_packet_max_count", RedPackets.MAX_COUNT);
                if (param.has("config_type")) WalletBanks.config(state, user, o);
                return o;
            }
            case "/mo_wallet/singleRedPacket/check": {
                checkRed(openMo(state, user), param.get("amount").getAsLong());
                return new JsonObject();
            }
            case "/mo_wallet/singleRedPacket/create": {
                Account a = openMo(state, user);
                long amount = param.get("amount").getAsLong();
                if (a.payPwd.isEmpty() || !a.payPwd.equals(string(param, "password"))) {
                    throw new LongSocket.Refused(811, "wrong pay password");
                }
                checkRed(a, amount);
                RedPacket p = new RedPacket();
                p.createTime = System.currentTimeMillis();
                p.orderNo = "R" + user + "-" + (a.packets.size() + 1);
                p.receiverId = param.get("receiver").getAsLong();
                p.amount = amount;
                p.remark = string(param, "remark");
                a.packets.add(0, p);
                a.moBalance -= amount;
                Bill b = new Bill();
                for (Bill old : a.bills) b.id = Math.max(b.id, old.id);
                b.id++;
                b.wallet = 1;
                b.tradeType = "WEBOX_REDPACKET";
                b.direction = "DECREASE";
                b.amount = amount;
                b.balance = a.moBalance;
                b.createTime = p.createTime;
                b.remark = p.remark;
                a.bills.add(0, b);
                JsonObject o = new JsonObject();
                o.addProperty("orderNo", p.orderNo);
                o.addProperty("amount", p.amount);
                o.addProperty("status", p.status);
                o.addProperty("remark", p.remark);
                o.addProperty("receiverId", p.receiverId);
                State.User r = null;
                for (State.User u : state.users) if (u.id == p.receiverId) r = u;
                o.addProperty("receiver", r == null ? "" : r.nickname);
                return o;
            }
            default:
                return RedPackets.socket(state, method, param, user);
        }
    }

    static void checkRed(Account a, long amount) {
        if (amount < RED_MIN || amount > RED_MAX) throw new LongSocket.Refused(400, "amount out of range");
        if (a.moBalance < amount) throw new LongSocket.Refused(809, "balance too low");
    }

    private static void mail(Account a, String title, String content) {
        Mail m = new Mail();
        for (Mail old : a.mails) m.id = Math.max(m.id, old.id);
        m.id++;
        m.title = title;
        m.content = content;
        m.sendTime = System.currentTimeMillis();
        a.mails.add(0, m);
    }

    private static Bill bill(State state, long user, String id) {
        Account a = account(state, user, false);
        if (a != null) for (Bill b : a.bills) if (String.valueOf(b.id).equals(id)) return b;
        throw new LongSocket.Refused(404, "no such bill");
    }

    private static JsonArray page(List<Bill> bills, JsonObject param, String key, int defaultSize) {
        bills.sort((x, y) -> Long.compare(y.createTime, x.createTime));
        int page = param.has(key) ? Math.max(1, param.get(key).getAsInt()) : 1;
        int size = param.has("size") ? param.get("size").getAsInt() : defaultSize;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(bills.size(), page * size); i++) list.add(bill(bills.get(i)));
        return list;
    }

    private static JsonObject bill(Bill b) {
        JsonObject o = new JsonObject();
        o.addProperty("tradeRecordId", String.valueOf(b.id));
        o.addProperty("requestId", b.id);
        o.addProperty("tradeType", b.tradeType);
        o.addProperty("tradeSubType", b.tradeSubType);
        o.addProperty("direction", b.direction);
        o.addProperty("amount", b.amount);
        o.addProperty("balance", b.balance);
        o.addProperty("orderStatus", b.orderStatus);
        o.addProperty("remark", b.remark);
        o.addProperty("createTime", time(b.createTime));
        o.addProperty("completeTime", time(b.createTime));
        o.addProperty("opTime", b.createTime);
        return o;
    }

    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(millis));
    }

    static Account openMo(State state, long user) {
        Account a = account(state, user, false);
        if (a == null || !a.moOpen) throw new LongSocket.Refused(404, "no wallet");
        return a;
    }

    private static JsonObject first(Account a) {
        JsonObject o = new JsonObject();
        boolean open = a != null && !a.walletId.isEmpty();
        o.addProperty("noCreateWallet", !open);
        o.addProperty("walletId", open ? a.walletId : "");
        o.addProperty("balance", open ? a.balance : 0);
        o.addProperty("status", a == null ? 401 : a.status);
        SxTopUp.limits(o);
        if (a != null && !a.userName.isEmpty()) {
            o.addProperty("userName", a.userName);
            o.addProperty("idCardNo", a.idCardNo);
        }
        return o;
    }

    private static JsonObject mo(Account a) {
        JsonObject o = new JsonObject();
        boolean open = a != null && a.moOpen;
        o.addProperty("noCreateWallet", !open);
        o.addProperty("walletId", open ? a.moWalletId : "");
        o.addProperty("totalMoney", open ? a.moBalance : 0);
        o.addProperty("hasSetPayPwd", open && !a.payPwd.isEmpty());
        o.addProperty("status", open ? 200 : 0);
        o.addProperty("rechargeTip", "Top-up is not available here");
        o.addProperty("withdrawTip", "Withdrawal is not available here");
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
