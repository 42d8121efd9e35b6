package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The mo wallet's red packets past sending a single one (Wallet): group packets (fixed: amount
 * each; lucky: the total split at random; exclusive: one part for one member) paid from the
 * sender's mo wallet, taking a packet (its part moves into the taker's mo wallet; 807 when none is
 * left), the details with who took how much, and the records of packets taken and sent. A packet
 * is kept on its sender's account; it expires 24 hours after it was sent.
 */
final class RedPackets {
    static final long EXPIRES = 24L * 3600 * 1000;
    /** The most parts a group packet may have (and at most the group's members). */
    static final int MAX_COUNT = 100;
    private static final int PAGE = 20;
    private static final Random RANDOM = new Random();

    private RedPackets() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/mo_wallet/groupRedPacket/check": {
                checkGroup(state, Wallet.openMo(state, user), param, user);
                return new JsonObject();
            }
            case "/mo_wallet/groupRedPacket/create":
                return create(state, param, user);
            case "/mo_wallet/singleRedPacket/receive":
            case "/mo_wallet/groupRedPacket/receive":
                return receive(state, string(param, "order_no"), user);
            case "/mo_wallet/singleRedPacket/detail":
            case "/mo_wallet/groupRedPacket/detail":
                return detail(state, string(param, "order_no"), user);
            case "/mo_wallet/groupRedPacket/receiveRecord": {
                Wallet.Account owner = owner(state, string(param, "order_no"));
                return receipts(state, packet(owner, string(param, "order_no")), param.get("next_id").getAsInt());
            }
            case "/mo_wallet/redPacketRecord":
                return records(state, param.get("record_type").getAsInt(), param.get("page_index").getAsInt(), user);
            default:
                return null;
        }
    }

    /** The whole amount of a group packet in fen: amount each for a fixed one, else amount. */
    private static long checkGroup(State state, Wallet.Account a, JsonObject param, long user) {
        State.Group g = group(state, param.get("group_id").getAsLong());
        if (g == null || g.members.stream().noneMatch(m -> m.userId == user)) {
            throw new LongSocket.Refused(609, "not a member of this group");
        }
        int type = param.get("packet_type").getAsInt();
        int count = type == 3 ? 1 : param.get("count").getAsInt();
        long amount = param.get("amount").getAsLong();
        if (count < 1 || count > Math.min(MAX_COUNT, g.members.size())) throw new LongSocket.Refused(400, "count out of range");
        long total = type == 1 ? amount * count : amount;
        long least = total / count;
        if (least < Wallet.RED_MIN || (type == 1 ? amount : (total + count - 1) / count) > Wallet.RED_MAX) {
            throw new LongSocket.Refused(400, "amount out of range");
        }
        if (a.moBalance < total) throw new LongSocket.Refused(809, "balance too low");
        return total;
    }

    private static JsonElement create(State state, JsonObject param, long user) {
        Wallet.Account a = Wallet.openMo(state, user);
        if (a.payPwd.isEmpty() || !a.payPwd.equals(string(param, "password"))) {
            throw new LongSocket.Refused(811, "wrong pay password");
        }
        long total = checkGroup(state, a, param, user);
        Wallet.RedPacket p = new Wallet.RedPacket();
        p.createTime = System.currentTimeMillis();
        p.orderNo = "R" + user + "-" + (a.packets.size() + 1);
        p.groupId = param.get("group_id").getAsLong();
        p.packetType = param.get("packet_type").getAsInt();
        p.count = p.packetType == 3 ? 1 : param.get("count").getAsInt();
        p.amount = total;
        p.remark = string(param, "remark");
        if (p.packetType == 3) p.receiverId = param.get("receiver").getAsLong();
        // lucky: every part at least 1 fen, the rest spread at random; fixed and exclusive: equal parts
        long rest = total - p.count;
        for (int i = 0; i < p.count; i++) {
            long extra = p.packetType != 2 ? (total / p.count - 1)
                    : i == p.count - 1 ? rest : (long) (RANDOM.nextDouble() * 2 * rest / (p.count - i));
            p.parts.add(1 + extra);
            rest -= extra;
        }
        a.packets.add(0, p);
        a.moBalance -= total;
        bill(a, "DECREASE", total, p.remark, p.createTime);
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", p.orderNo);
        o.addProperty("amount", p.amount);
        o.addProperty("groupId", p.groupId);
        o.addProperty("status", p.status);
        o.addProperty("remark", p.remark);
        o.addProperty("receiverId", p.receiverId);
        o.addProperty("receiver", p.receiverId == 0 ? "" : name(state, p.receiverId));
        o.addProperty("packetType", p.packetType);
        return o;
    }

    /** The user takes a part of the packet: status after it (1 some left, 2 none) and the parts left. */
    private static JsonElement receive(State state, String orderNo, long user) {
        Wallet.Account owner = owner(state, orderNo);
        Wallet.RedPacket p = packet(owner, orderNo);
        boolean single = p.groupId == 0;
        if (single && p.parts.isEmpty() && p.receipts.isEmpty()) p.parts.add(p.amount);
        if ((single || p.packetType == 3) && p.receiverId != user) throw new LongSocket.Refused(403, "this red packet is not for you");
        if (!single && group(state, p.groupId).members.stream().noneMatch(m -> m.userId == user)) {
            throw new LongSocket.Refused(609, "not a member of this group");
        }
        if (p.receipts.stream().noneMatch(r -> r[0] == user)) {
            if (status(p) == 3) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 3);
                o.addProperty("leftCount", p.parts.size());
                return o;
            }
            if (p.parts.isEmpty()) throw new LongSocket.Refused(807, "all taken");
            Wallet.Account a = Wallet.openMo(state, user);
            long part = p.parts.remove(0);
            long now = System.currentTimeMillis();
            p.receipts.add(new long[]{user, part, now});
            a.moBalance += part;
            bill(a, "INCREASE", part, p.remark, now);
            if (p.parts.isEmpty()) p.status = 2;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status(p));
        o.addProperty("leftCount", p.parts.size());
        return o;
    }

    private static JsonElement detail(State state, String orderNo, long user) {
        Wallet.Account owner = owner(state, orderNo);
        Wallet.RedPacket p = packet(owner, orderNo);
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", p.orderNo);
        o.addProperty("senderId", owner.userId);
        o.addProperty("sender", name(state, owner.userId));
        o.addProperty("senderHeadImage", avatar(state, owner.userId));
        o.addProperty("remark", p.remark);
        o.addProperty("packetType", p.packetType);
        o.addProperty("amount", p.amount);
        o.addProperty("status", status(p));
        o.addProperty("receiverId", p.receiverId);
        o.addProperty("receiver", p.receiverId == 0 ? "" : name(state, p.receiverId));
        o.addProperty("receiverHeadImage", p.receiverId == 0 ? "" : avatar(state, p.receiverId));
        o.addProperty("upTime", p.receipts.isEmpty() ? 0 : p.receipts.get(0)[2]);
        o.addProperty("totalCount", p.count);
        o.addProperty("receiveCount", p.receipts.size());
        long taken = 0, mine = 0;
        for (long[] r : p.receipts) {
            taken += r[1];
            if (r[0] == user) mine = r[1];
        }
        o.addProperty("receiveAmount", taken);
        o.addProperty("receiveStatus", mine > 0);
        o.addProperty("selfAmount", mine);
        if (p.groupId != 0) o.add("groupReceiveInfo", receipts(state, p, 0));
        return o;
    }

    /** The takers from index from on, a page; the largest part of a finished lucky packet marked. */
    private static JsonObject receipts(State state, Wallet.RedPacket p, int from) {
        long max = 0;
        for (long[] r : p.receipts) max = Math.max(max, r[1]);
        JsonArray list = new JsonArray();
        int end = Math.min(p.receipts.size(), from + PAGE);
        for (int i = from; i < end; i++) {
            long[] r = p.receipts.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("receiverId", r[0]);
            o.addProperty("receiver", name(state, r[0]));
            o.addProperty("receiverHeadImage", avatar(state, r[0]));
            o.addProperty("receiveTime", r[2]);
            o.addProperty("amount", r[1]);
            o.addProperty("isLucky", p.packetType == 2 && p.parts.isEmpty() && r[1] == max);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("nextId", end);
        o.addProperty("hasNext", end < p.receipts.size());
        o.add("groupReceiveDetail", list);
        return o;
    }

    /** recordType 1: the parts the user took; 2: the packets the user sent; with their count and sum. */
    private static JsonElement records(State state, int recordType, int page, long user) {
        List<JsonObject> rows = new ArrayList<>();
        long sum = 0;
        for (Wallet.Account a : state.wallets) {
            for (Wallet.RedPacket p : a.packets) {
                if (recordType == 2 && a.userId == user) {
                    JsonObject o = row(state, a, p, p.amount, p.createTime);
                    o.addProperty("status", p.receipts.size() + "/" + p.count);
                    rows.add(o);
                    sum += p.amount;
                }
                if (recordType == 1) for (long[] r : p.receipts) {
                    if (r[0] != user) continue;
                    rows.add(row(state, a, p, r[1], r[2]));
                    sum += r[1];
                }
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("opTime").getAsLong(), x.get("opTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < Math.min(rows.size(), Math.max(page, 1) * PAGE); i++) list.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", rows.size());
        o.addProperty("totalAmount", sum);
        o.add("recordList", list);
        return o;
    }

    private static JsonObject row(State state, Wallet.Account a, Wallet.RedPacket p, long amount, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", p.orderNo);
        o.addProperty("sender", name(state, a.userId));
        o.addProperty("typeTitle", p.groupId == 0 ? "Red packet" : p.packetType == 1 ? "Fixed packet"
                : p.packetType == 2 ? "Lucky packet" : "Exclusive packet");
        o.addProperty("packetType", p.groupId == 0 ? 11 : p.packetType);
        o.addProperty("amount", amount);
        o.addProperty("opTime", time);
        o.addProperty("status", "");
        return o;
    }

    /** 1 waiting, 2 all taken, 3 expired. */
    private static int status(Wallet.RedPacket p) {
        boolean left = p.groupId == 0 ? p.receipts.isEmpty() : !p.parts.isEmpty();
        if (!left) return 2;
        return System.currentTimeMillis() - p.createTime > EXPIRES ? 3 : 1;
    }

    private static void bill(Wallet.Account a, String direction, long amount, String remark, long time) {
        Wallet.Bill b = new Wallet.Bill();
        for (Wallet.Bill old : a.bills) b.id = Math.max(b.id, old.id);
        b.id++;
        b.wallet = 1;
        b.tradeType = "WEBOX_REDPACKET";
        b.direction = direction;
        b.amount = amount;
        b.balance = a.moBalance;
        b.createTime = time;
        b.remark = remark;
        a.bills.add(0, b);
    }

    private static Wallet.Account owner(State state, String orderNo) {
        for (Wallet.Account a : state.wallets) for (Wallet.RedPacket p : a.packets) if (p.orderNo.equals(orderNo)) return a;
        throw new LongSocket.Refused(404, "no such red packet");
    }

    private static Wallet.RedPacket packet(Wallet.Account a, String orderNo) {
        for (Wallet.RedPacket p : a.packets) if (p.orderNo.equals(orderNo)) return p;
        throw new LongSocket.Refused(404, "no such red packet");
    }

    private static State.Group group(State state, long id) {
        for (State.Group g : state.groups) if (g.id == id) return g;
        return null;
    }

    private static State.User user(State state, long id) {
        for (State.User u : state.users) if (u.id == id) return u;
        return null;
    }

    private static String name(State state, long id) {
        State.User u = user(state, id);
        return u == null ? "" : u.nickname;
    }

    private static String avatar(State state, long id) {
        State.User u = user(state, id);
        return u == null ? "" : u.avatar;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
