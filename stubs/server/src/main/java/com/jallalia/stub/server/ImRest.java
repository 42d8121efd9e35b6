package com.jallalia.stub.server;

import static com.jallalia.stub.server.StubServer.map;
import static com.jallalia.stub.server.StubServer.res;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * The IM's REST calls and long-socket methods that the IM websocket does not serve, answered from
 * the state: the IM sign-in check, the user's groups and the announcements (short address), the
 * chats that hold offline messages (offline address), the save-money greeting, the group read
 * marks, and over the long socket the tips about the user's friends. Callers lock on the state
 * around a call.
 */
final class ImRest {
    private static final Gson GSON = new Gson();
    /** IMSystemType.Notice: a system message holding an announcement. */
    static final int NOTICE = 100861;

    private final State state;

    ImRest(State state) {
        this.state = state;
    }

    /** A /short/ path of the IM: the answer {code, msg, data}, or null for a path it does not serve. */
    Map<String, Object> rest(String path, Map<String, String> p, String token) {
        if (!path.equals("user/loginByTokenDc") && !path.equals("group/pullGroup") && !path.equals("index/newAnn")) {
            return null;
        }
        State.User me = state.userByToken(token);
        if (me == null) return res(10919, "token expired", null);
        switch (path) {
            case "user/loginByTokenDc":
                return res(200, "ok", map("user_id", me.id, "token", me.token));
            case "group/pullGroup": {
                // every group of the user (nothing keeps when a group changed, so updatetime is not narrowed on)
                List<Object> list = new ArrayList<>();
                for (State.Group g : state.groups) {
                    if (member(g, me.id) != null) list.add(group(g, me.id));
                }
                return res(200, "ok", list);
            }
            default: {
                // index/newAnn: the announcements the user has not had yet, now had
                List<Object> list = new ArrayList<>();
                for (State.Announcement a : state.announcements) {
                    if (a.delivered.contains(me.id)) continue;
                    a.delivered.add(me.id);
                    String notice = GSON.toJson(map("title", a.title, "content", a.content, "pic", a.pic,
                            "t", a.t, "sendTime", a.sendTime));
                    list.add(map("sysType", NOTICE, "sysMsg", notice));
                }
                return res(200, "ok", list);
            }
        }
    }

    /**
     * A path on another host of the IM (offline, save-money, the group read marks): the answer, or
     * null for a path it does not serve.
     */
    Map<String, Object> other(String path, Map<String, String> p, String token) {
        if (!path.equals("/offline/offlinemsg/offPre") && !path.equals("/sm/app/greet")
                && !path.equals("/test/batch_group_mark_read")) {
            return null;
        }
        State.User me = state.userByToken(token);
        if (me == null) return res(10919, "token expired", null);
        switch (path) {
            case "/offline/offlinemsg/offPre": {
                // every chat with messages newer than lastTime that came while I had no IM connection
                long lastTime = parseLong(p.get("lastTime"));
                Map<String, Map<String, Object>> chats = new LinkedHashMap<>();
                for (ImMessage m : state.messages) {
                    if (m.date <= lastTime || !m.offline.contains(me.id)) continue;
                    long chatId = m.type == 11 ? m.from : m.to;
                    Map<String, Object> c = chats.computeIfAbsent(m.type + ":" + chatId, k -> map("chat_id", chatId,
                            "type", m.type, "count", 0, "start_time", m.date, "end_time", m.date));
                    c.put("count", (int) c.get("count") + 1);
                    c.put("start_time", Math.min((long) c.get("start_time"), m.date));
                    c.put("end_time", Math.max((long) c.get("end_time"), m.date));
                }
                return res(200, "ok", map("chats", new ArrayList<>(chats.values())));
            }
            case "/sm/app/greet":
                // the greeting once per user
                if (state.saveMoneyGreet.isEmpty() || state.saveMoneyGreeted.contains(me.id)) {
                    return res(404, "no new greeting", null);
                }
                state.saveMoneyGreeted.add(me.id);
                return res(200, "ok", map("content", state.saveMoneyGreet));
            default: {
                // /test/batch_group_mark_read {group_id, msg_id: [server ids]}: the group's messages among them are read
                State.Group g = group(parseLong(p.get("group_id")));
                if (g == null || member(g, me.id) == null) return res(400, "not in the group", null);
                JsonArray ids;
                try {
                    ids = GSON.fromJson(p.get("msg_id"), JsonArray.class);
                } catch (Exception e) {
                    ids = null;
                }
                if (ids == null) return res(400, "bad msg_id", null);
                List<Long> read = state.groupReads.computeIfAbsent(me.id, k -> new ArrayList<>());
                int marked = 0;
                for (JsonElement id : ids) {
                    for (ImMessage m : state.messages) {
                        if (m.type == 13 && m.to == g.id && m.id == id.getAsLong() && !read.contains(m.id)) {
                            read.add(m.id);
                            marked++;
                        }
                    }
                }
                return res(200, "marked " + marked, null);
            }
        }
    }

    /**
     * A long-socket method of the IM for the signed-in user: the answer's data, or null for a
     * method it does not serve.
     */
    JsonElement socket(String method, JsonObject param, long userId) {
        if (!method.equals("/relation/tagged_tips")) return null;
        // the user's friends, whom the tips are about
        JsonArray list = new JsonArray();
        for (Long id : user(userId).friends) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", id);
            list.add(item);
        }
        return list;
    }

    /** The group as the app's IMBeanGroup reads it, for the user me. */
    Map<String, Object> group(State.Group g, long me) {
        List<Object> nineps = new ArrayList<>();
        for (State.GroupMember m : g.members.subList(0, Math.min(9, g.members.size()))) {
            State.User u = user(m.userId);
            nineps.add(map("id", m.userId, "nickname", u == null ? "" : u.nickname, "usericon", u == null ? "" : u.avatar,
                    "account", u == null ? "" : u.account, "gender", u == null ? 2 : u.gender, "remark", m.remark));
        }
        List<Long> memberIds = new ArrayList<>();
        for (State.GroupMember m : g.members) memberIds.add(m.userId);
        StringJoiner managers = new StringJoiner(",");
        for (Long id : g.managers) managers.add(String.valueOf(id));
        return map("id", g.id, "group_name", g.name, "avatar", g.avatar, "owner", g.owner,
                "kill_status", member(g, me) == null ? 0 : 1, "people_num", g.members.size(),
                "show_group_member_count", g.members.size(),
                "nineps", nineps, "member_ids", memberIds, "manager_ids", managers.toString(),
                "is_manager", g.managers.contains(me) ? 1 : 0);
    }

    private State.User user(long id) {
        for (State.User u : state.users) {
            if (u.id == id) return u;
        }
        return null;
    }

    State.Group group(long id) {
        for (State.Group g : state.groups) {
            if (g.id == id) return g;
        }
        return null;
    }

    static State.GroupMember member(State.Group g, long userId) {
        for (State.GroupMember m : g.members) {
            if (m.userId == userId) return m;
        }
        return null;
    }


    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
