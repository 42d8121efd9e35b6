package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the first wallet's red packet records (the legacy wallet calls p_recvs, p_sends and
 * p_del): the packets kept by the wallets (Wallet, RedPackets) as records of what the user took and
 * sent, with their sum and number, a page at a time; a deleted record (t 1 sent, 2 taken; or all of
 * them) is hidden from its user's list, kept in the account's red_deleted as "t:id". A record's id
 * and packetId are the packet's number: its sender's id times 100000 plus its place in the
 * sender's packets.
 */
final class SxRedRecords {
    private SxRedRecords() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "p_recvs":
                return page(state, user, 2, param);
            case "p_sends":
                return page(state, user, 1, param);
            case "p_del": {
                Wallet.Account a = Wallet.account(state, user, true);
                boolean all = param.has("all") && param.get("all").getAsBoolean();
                for (int t = 1; t <= 2; t++) {
                    for (JsonObject r : records(state, user, t, a)) {
                        long id = r.get("id").getAsLong();
                        boolean picked = param.has("id") ? param.get("id").getAsLong() == id
                                && (!param.has("t") || param.get("t").getAsInt() == t) : all;
                        if (picked) a.redDeleted.add(t + ":" + id);
                    }
                }
                return new JsonObject();
            }
            case "p_detail":
                return detail(state, param.get("packet_id").getAsLong());
            default:
                return null;
        }
    }

    private static JsonObject page(State state, long user, int t, JsonObject param) {
        Wallet.Account me = Wallet.account(state, user, true);
        List<JsonObject> rows = records(state, user, t, me);
        int page = Math.max(1, param.get("page").getAsInt());
        int size = Math.max(1, param.get("size").getAsInt());
        long sum = 0;
        for (JsonObject r : rows) sum += r.get("amount").getAsLong();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", sum);
        o.addProperty("count", rows.size());
        o.add("list", list);
        return o;
    }

    /** The user's records of list t (1 sent, 2 taken) not deleted, newest first. */
    private static List<JsonObject> records(State state, long user, int t, Wallet.Account me) {
        List<JsonObject> rows = new ArrayList<>();
        for (Wallet.Account a : state.wallets) {
            for (int i = 0; i < a.packets.size(); i++) {
                Wallet.RedPacket p = a.packets.get(i);
                long id = a.userId * 100000 + (a.packets.size() - i);
                if (me.redDeleted.contains(t + ":" + id)) continue;
                if (t == 1 && a.userId == user) rows.add(row(p, id, p.amount, p.createTime));
                if (t == 2) for (long[] r : p.receipts) if (r[0] == user) rows.add(row(p, id, r[1], r[2]));
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        return rows;
    }

    /** The packet numbered id in full: its sender, amount, title, status and who took what. */
    private static JsonObject detail(State state, long id) {
        for (Wallet.Account a : state.wallets) {
            for (int i = 0; i < a.packets.size(); i++) {
                if (a.userId * 100000 + (a.packets.size() - i) != id) continue;
                Wallet.RedPacket p = a.packets.get(i);
                JsonObject o = row(p, id, p.amount, p.createTime);
                o.addProperty("senderId", a.userId);
                o.addProperty("title", p.remark);
                JsonArray list = new JsonArray();
                for (long[] r : p.receipts) {
                    JsonObject t = new JsonObject();
                    t.addProperty("receiverId", r[0]);
                    t.addProperty("receiveTime", time(r[2]));
                    t.addProperty("amount", r[1]);
                    list.add(t);
                }
                o.add("receivers", list);
                return o;
            }
        }
        throw new LongSocket.Refused(404, "no such red packet");
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    private static JsonObject row(Wallet.RedPacket p, long id, long amount, long time) {
        boolean single = p.groupId == 0;
        int taken = p.receipts.size();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("packetId", id);
        o.addProperty("packetT", single ? 1 : p.packetType == 2 ? 3 : p.packetType == 1 ? 5 : p.packetType);
        o.addProperty("amount", amount);
        o.addProperty("time", time);
        o.addProperty("createTime", time(time));
        o.addProperty("packetRecv", taken);
        o.addProperty("packetTotal", p.count);
        boolean left = single ? taken == 0 : !p.parts.isEmpty();
        o.addProperty("status", left && System.currentTimeMillis() - p.createTime > RedPackets.EXPIRES ? 3 : left ? 1 : 2);
        return o;
    }
}
