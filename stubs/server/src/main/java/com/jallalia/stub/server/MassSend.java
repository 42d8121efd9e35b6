package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The group-send assistant on the long socket (LongSocket), for a user who passed the real-name
 * check (600 otherwise): "/mass/times" the sends left on the user's cards {total, used, time};
 * "/mass/send" {content, elem_type, ids, names} sends the message to each of the ids that is a
 * friend (as a chat message, ImSocket), uses one send and keeps the record (602 with no send
 * left, 400 with no receiver); "/mass/record" {start_time, size} the records made before
 * start_time, newest first; "/mass/clear" drops them; "/mass/cards" the card packages for sale
 * (state mass_card_packages); "/mass/orders" {start_time, size} the user's card orders made
 * before start_time, newest first. Orders are made by the wallet's purchase (order()) and stay
 * unpaid: billing answers unpaid, so they add no sends.
 */
final class MassSend {

    /** A package of sends for sale. */
    static final class Package {
        long id;
        String name = "";
        long price;
        int time;
    }

    /** A user's card order: unpaid (status 0) as the stand-in's billing leaves it. */
    static final class Order {
        long id;
        long user;
        long packageId;
        String name = "";
        long price;
        int time;
        long payTime;
        int status;
    }

    /** A user's group send as kept. */
    static final class Record {
        long id;
        long user;
        String content = "";
        int elemType;
        String ids = "";
        String names = "";
        int sent;
        int failed;
        long createTime;
    }

    private MassSend() {
    }

    static JsonElement socket(State state, ImSocket im, String method, JsonObject param, long user) {
        if (!method.startsWith("/mass/")) return null;
        State.User me = null;
        for (State.User u : state.users) {
            if (u.id == user) me = u;
        }
        if (me.realName.isEmpty()) throw new LongSocket.Refused(600, "real-name check needed");
        switch (method) {
            case "/mass/times":
                return times(state, user);
            case "/mass/send":
                return send(state, im, me, param);
            case "/mass/record": {
                JsonArray list = new JsonArray();
                long start = param.get("start_time").getAsLong();
                List<Record> records = new ArrayList<>(state.massRecords);
                for (int i = records.size() - 1; i >= 0 && list.size() < size(param); i--) {
                    Record r = records.get(i);
                    if (r.user == user && r.createTime < start) list.add(json(r));
                }
                return list;
            }
            case "/mass/clear": {
                // the sends the cleared records used stay used
                int cleared = (int) state.massRecords.stream().filter(r -> r.user == user).count();
                state.massCleared.merge(user, cleared, Integer::sum);
                state.massRecords.removeIf(r -> r.user == user);
                return new JsonObject();
            }
            case "/mass/cards": {
                JsonArray list = new JsonArray();
                for (Package p : state.massCardPackages) list.add(State.GSON.toJsonTree(p));
                return list;
            }
            case "/mass/orders": {
                JsonArray list = new JsonArray();
                long start = param.get("start_time").getAsLong();
                for (int i = state.massOrders.size() - 1; i >= 0 && list.size() < size(param); i--) {
                    Order o = state.massOrders.get(i);
                    if (o.user == user && o.payTime < start) list.add(State.GSON.toJsonTree(o));
                }
                return list;
            }
            default:
                return null;
        }
    }

    /** An order of user for the package, as the wallet's purchase makes it: unpaid. */
    static Order order(State state, long user, long packageId) {
        for (Package p : state.massCardPackages) {
            if (p.id != packageId) continue;
            Order o = new Order();
            o.id = state.massOrders.size() + 1;
            o.user = user;
            o.packageId = p.id;
            o.name = p.name;
            o.price = p.price;
            o.time = p.time;
            o.payTime = System.currentTimeMillis();
            state.massOrders.add(o);
            return o;
        }
        throw new LongSocket.Refused(602, "no such card package");
    }

    private static JsonObject times(State state, long user) {
        int total = state.massCards.getOrDefault(user, 0);
        int used = 0;
        for (Record r : state.massRecords) {
            if (r.user == user) used++;
        }
        used += state.massCleared.getOrDefault(user, 0);
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("used", used);
        o.addProperty("time", Math.max(0, total - used));
        return o;
    }

    private static JsonObject send(State state, ImSocket im, State.User me, JsonObject param) {
        if (times(state, me.id).get("time").getAsInt() <= 0) throw new LongSocket.Refused(602, "no sends left");
        Record r = new Record();
        r.user = me.id;
        r.content = param.get("content").getAsString();
        r.elemType = param.get("elem_type").getAsInt();
        r.ids = param.get("ids").getAsString();
        r.names = param.has("names") ? param.get("names").getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("type", r.elemType);
        data.addProperty("msg", r.content);
        for (String id : r.ids.split(",")) {
            if (id.isBlank()) continue;
            JsonObject answer = im.chat(me.id, ImSocket.TYPE_SINGLE, Long.parseLong(id.trim()), data);
            if (answer.get("code").getAsInt() == 200) r.sent++; else r.failed++;
        }
        if (r.sent == 0) throw new LongSocket.Refused(400, "no receiver");
        Record last = state.massRecords.isEmpty() ? null : state.massRecords.get(state.massRecords.size() - 1);
        r.id = last == null ? 1 : last.id + 1;
        r.createTime = Math.max(System.currentTimeMillis(), last == null ? 0 : last.createTime + 1);
        state.massRecords.add(r);
        return json(r);
    }

    private static JsonObject json(Record r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("content", r.content);
        o.addProperty("elem_type", r.elemType);
        o.addProperty("ids", r.ids);
        o.addProperty("names", r.names);
        o.addProperty("sent", r.sent);
        o.addProperty("failed", r.failed);
        o.addProperty("create_time", r.createTime);
        return o;
    }

    private static int size(JsonObject param) {
        return param.has("size") ? param.get("size").getAsInt() : 20;
    }
}
