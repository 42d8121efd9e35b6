package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the first wallet's group red packet calls on the long socket: /packet/unreceive (the
 * group's packets the user has not taken and may still open, newest first, sent before last_time
 * when it is past 0, size of them), /packet/query (one packet, its status for the user and who took
 * what) and /packet/get (the user takes its next part into the first wallet's balance). The packets
 * are those the wallets keep (Wallet, RedPackets), numbered as SxRedRecords numbers them: the
 * sender's id times 100000 plus the packet's place among the sender's packets.
 */
final class SxGroupPackets {
    private SxGroupPackets() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/packet/unreceive":
                return unreceived(state, param.get("group_id").getAsLong(), param.get("last_time").getAsLong(),
                        param.get("size").getAsInt(), user);
            case "/packet/query":
                return info(state, param.get("request_id").getAsLong(), user);
            case "/packet/get": {
                long id = param.get("request_id").getAsLong();
                Wallet.Account owner = owner(state, id);
                Wallet.RedPacket p = packet(owner, id);
                if ("SEND".equals(status(p, user))) {
                    long part = p.parts.remove(0);
                    p.receipts.add(new long[]{user, part, System.currentTimeMillis()});
                    if (p.parts.isEmpty()) p.status = 2;
                    Wallet.account(state, user, true).balance += part;
                }
                return info(state, id, user);
            }
            default:
                return null;
        }
    }

    private static JsonArray unreceived(State state, long groupId, long lastTime, int size, long user) {
        State.Group g = null;
        for (State.Group x : state.groups) if (x.id == groupId) g = x;
        if (g == null || g.members.stream().noneMatch(m -> m.userId == user)) {
            throw new LongSocket.Refused(609, "not a member of this group");
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (Wallet.Account a : state.wallets) {
            for (int i = 0; i < a.packets.size(); i++) {
                Wallet.RedPacket p = a.packets.get(i);
                if (p.groupId != groupId || !"SEND".equals(status(p, user)) || (lastTime > 0 && p.createTime >= lastTime)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("requestId", a.userId * 100000 + (a.packets.size() - i));
                o.addProperty("senderId", a.userId);
                o.addProperty("packetT", p.packetType == 1 ? "GROUP_NORMAL" : "GROUP_LUCK");
                o.addProperty("title", p.remark);
                o.addProperty("amount", p.amount);
                o.addProperty("createTime", p.createTime);
                o.addProperty("status", 1);
                rows.add(o);
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(rows.size(), size); i++) list.add(rows.get(i));
        return list;
    }

    /** GET the user took a part, PERMISSION an exclusive packet for another, SUCCESS all taken, TIMEOUT expired, else SEND. */
    private static String status(Wallet.RedPacket p, long user) {
        if (p.receipts.stream().anyMatch(r -> r[0] == user)) return "GET";
        if (p.packetType == 3 && p.receiverId != user) return "PERMISSION";
        if (p.parts.isEmpty()) return "SUCCESS";
        return System.currentTimeMillis() - p.createTime > RedPackets.EXPIRES ? "TIMEOUT" : "SEND";
    }

    private static JsonObject info(State state, long id, long user) {
        Wallet.Account owner = owner(state, id);
        Wallet.RedPacket p = packet(owner, id);
        JsonObject o = new JsonObject();
        o.addProperty("status", status(p, user));
        o.addProperty("senderId", owner.userId);
        o.addProperty("amount", p.amount);
        o.addProperty("title", p.remark);
        o.addProperty("packetCount", p.count);
        o.addProperty("createDateTime", time(p.createTime));
        JsonArray list = new JsonArray();
        for (long[] r : p.receipts) {
            JsonObject t = new JsonObject();
            t.addProperty("userId", r[0]);
            t.addProperty("amount", r[1]);
            t.addProperty("completeDateTime", time(r[2]));
            list.add(t);
        }
        o.add("receivers", list);
        return o;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static Wallet.Account owner(State state, long id) {
        for (Wallet.Account a : state.wallets) if (id / 100000 == a.userId && id % 100000 <= a.packets.size()) return a;
        throw new LongSocket.Refused(404, "no such red packet");
    }

    private static Wallet.RedPacket packet(Wallet.Account a, long id) {
        int place = (int) (id % 100000);
        if (place < 1) throw new LongSocket.Refused(404, "no such red packet");
        return a.packets.get(a.packets.size() - place);
    }
}
