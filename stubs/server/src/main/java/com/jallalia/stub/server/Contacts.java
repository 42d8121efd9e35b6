package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Friends and friend groups. On the IM websocket (ImSocket), send frames of msgType 10 ask the
 * user id to be a friend (data {remark, way, greet, method}): the request is kept (a new one
 * replaces the old) and pushed to that user (op 9, msgType 10, data {nickname, usericon, greet,
 * way, method, date}), answered {status 1}; 540 when already friends, 404 no such user. msgType 20
 * agrees to the request of user id: both become friends, the asker is pushed msgType 20, answered
 * {status 2}; 541 when there is no such request. On the long socket (LongSocket):
 * "/relation/online" {ids} the ids with an open IM connection; "/relation/friend_group/list" the
 * user's friend groups [{id, name, member_num}], "info" {id} {id, name, member_ids}, "create"
 * {name, member_ids} {id}, "update" {id, name, member_ids}, "delete" {id}, "set_user" {user_id,
 * group_ids} (the friend ends up in exactly those groups); members must be friends (403).
 */
final class Contacts {
    static final int TYPE_APPLY = 10;
    static final int TYPE_AGREE = 20;

    /** A friend request: from asks to, with a greeting; accepted once to agreed. */
    static final class FriendRequest {
        long from;
        long to;
        String greet = "";
        String way = "";
        String method = "";
        long date;
        boolean accepted;
    }

    /** A friend group of owner: its name and members (friends of the owner). */
    static final class FriendGroup {
        long id;
        long owner;
        String name = "";
        List<Long> members = new ArrayList<>();
    }

    private Contacts() {
    }

    /** The answer to a friend request frame of user (msgType 10 or 20), or null for other types. */
    static JsonObject request(State state, ImSocket im, long user, int msgType, long to, JsonObject data) {
        if (msgType != TYPE_APPLY && msgType != TYPE_AGREE) return null;
        State.User me = user(state, user);
        State.User other = user(state, to);
        if (other == null) return answer(404, "user not found");
        if (msgType == TYPE_APPLY) {
            if (me.friends.contains(to)) return answer(540, "already friends");
            state.friendRequests.removeIf(r -> r.from == user && r.to == to && !r.accepted);
            FriendRequest r = new FriendRequest();
            r.from = user;
            r.to = to;
            r.greet = string(data, "greet");
            r.way = string(data, "way");
            r.method = string(data, "method");
            r.date = System.currentTimeMillis();
            state.friendRequests.add(r);
            JsonObject push = new JsonObject();
            push.addProperty("nickname", me.nickname);
            push.addProperty("usericon", me.avatar);
            push.addProperty("greet", r.greet);
            push.addProperty("way", r.way);
            push.addProperty("method", r.method);
            push.addProperty("date", r.date);
            im.push(to, frame(user, TYPE_APPLY, r.date, push));
            return status(1);
        }
        FriendRequest request = null;
        for (FriendRequest r : state.friendRequests) {
            if (r.from == to && r.to == user && !r.accepted) request = r;
        }
        if (request == null) return answer(541, "no such friend request");
        request.accepted = true;
        if (!me.friends.contains(to)) me.friends.add(to);
        if (!other.friends.contains(user)) other.friends.add(user);
        JsonObject push = new JsonObject();
        push.addProperty("nickname", me.nickname);
        push.addProperty("usericon", me.avatar);
        im.push(to, frame(user, TYPE_AGREE, System.currentTimeMillis(), push));
        return status(2);
    }

    /** The answer data of a long-socket method of user, or null for a method not served here. */
    static JsonElement socket(State state, ImSocket im, String method, JsonObject param, long user) {
        if ("/relation/online".equals(method)) {
            JsonArray online = new JsonArray();
            for (String id : string(param, "ids").split(",")) {
                if (!id.isBlank() && im.isOnline(Long.parseLong(id.trim()))) online.add(Long.parseLong(id.trim()));
            }
            return online;
        }
        if (!method.startsWith("/relation/friend_group/")) return null;
        State.User me = user(state, user);
        switch (method.substring("/relation/friend_group/".length())) {
            case "list": {
                JsonArray list = new JsonArray();
                for (FriendGroup g : state.friendGroups) {
                    if (g.owner != user) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("member_num", g.members.size());
                    list.add(o);
                }
                return list;
            }
            case "info": {
                FriendGroup g = group(state, user, param);
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("name", g.name);
                JsonArray ids = new JsonArray();
                g.members.forEach(ids::add);
                o.add("member_ids", ids);
                return o;
            }
            case "create": {
                FriendGroup g = new FriendGroup();
                g.id = ++state.lastFriendGroupId;
                g.owner = user;
                g.name = name(param);
                g.members = members(me, param);
                state.friendGroups.add(g);
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                return o;
            }
            case "update": {
                FriendGroup g = group(state, user, param);
                g.name = name(param);
                g.members = members(me, param);
                return new JsonObject();
            }
            case "delete":
                state.friendGroups.remove(group(state, user, param));
                return new JsonObject();
            case "set_user": {
                long friend = param.get("user_id").getAsLong();
                if (!me.friends.contains(friend)) throw new LongSocket.Refused(403, "not a friend");
                List<Long> ids = new ArrayList<>();
                if (param.has("group_ids")) param.getAsJsonArray("group_ids").forEach(e -> ids.add(e.getAsLong()));
                for (FriendGroup g : state.friendGroups) {
                    if (g.owner != user) continue;
                    g.members.remove(friend);
                    if (ids.contains(g.id)) g.members.add(friend);
                }
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private static String name(JsonObject param) {
        String name = string(param, "name").trim();
        if (name.isEmpty() || name.length() > 15) throw new LongSocket.Refused(400, "a group name is 1 to 15 characters");
        return name;
    }

    private static List<Long> members(State.User me, JsonObject param) {
        List<Long> ids = new ArrayList<>();
        if (param.has("member_ids")) {
            for (JsonElement e : param.getAsJsonArray("member_ids")) {
                if (!me.friends.contains(e.getAsLong())) throw new LongSocket.Refused(403, "not a friend");
                if (!ids.contains(e.getAsLong())) ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    private static FriendGroup group(State state, long user, JsonObject param) {
        long id = param.has("id") ? param.get("id").getAsLong() : 0;
        for (FriendGroup g : state.friendGroups) {
            if (g.id == id && g.owner == user) return g;
        }
        throw new LongSocket.Refused(404, "no such friend group");
    }

    private static JsonObject frame(long from, int msgType, long date, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("id", from);
        body.addProperty("msgType", msgType);
        body.addProperty("sendId", from);
        body.addProperty("date", date);
        body.add("data", data);
        return body;
    }

    private static JsonObject status(int status) {
        JsonObject answer = answer(200, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static State.User user(State state, long id) {
        for (State.User u : state.users) {
            if (u.id == id) return u;
        }
        return null;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
