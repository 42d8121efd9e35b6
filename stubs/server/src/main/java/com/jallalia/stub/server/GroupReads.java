package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the server's group read receipts, on the long socket, computed from the read marks
 * the members sent (state group_reads, kept by /test/batch_group_mark_read). "/group/msg/read_count"
 * {group_id, msg_ids}: for each of the group's messages among msg_ids, {msg_id, read, total}, read
 * the members other than its sender who marked it read, total the members other than its sender;
 * "/group/msg/read_users" {group_id, msg_id}: those readers {user_id, nickname, avatar, has_cancel}
 * (in the state's order). 609 when the user is not in the group. Callers lock on the state.
 */
final class GroupReads {

    static JsonElement socket(State state, String method, JsonObject param, long userId) {
        if (!method.equals("/group/msg/read_count") && !method.equals("/group/msg/read_users")) return null;
        long groupId = ImScreens.num(param, "group_id");
        State.Group g = state.groups.stream().filter(x -> x.id == groupId).findFirst().orElse(null);
        if (g == null || g.members.stream().noneMatch(m -> m.userId == userId)) {
            throw new LongSocket.Refused(609, "not in the group");
        }
        JsonArray list = new JsonArray();
        if (method.equals("/group/msg/read_count")) {
            JsonArray ids = param.has("msg_ids") && param.get("msg_ids").isJsonArray() ? param.getAsJsonArray("msg_ids") : new JsonArray();
            for (JsonElement id : ids) {
                ImMessage m = message(state, g.id, id.getAsLong());
                if (m == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("msg_id", m.id);
                o.addProperty("read", (int) g.members.stream().filter(x -> readBy(state, m, x.userId)).count());
                o.addProperty("total", (int) g.members.stream().filter(x -> x.userId != m.from).count());
                list.add(o);
            }
            return list;
        }
        ImMessage m = message(state, g.id, ImScreens.num(param, "msg_id"));
        if (m == null) return list;
        state.groupReads.forEach((reader, read) -> {
            State.User u = ImScreens.user(state, reader);
            if (!readBy(state, m, reader) || g.members.stream().noneMatch(x -> x.userId == reader)) return;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", reader);
            o.addProperty("nickname", u == null ? "" : u.nickname.isEmpty() ? u.account : u.nickname);
            o.addProperty("avatar", u == null ? "" : u.avatar);
            o.addProperty("has_cancel", u == null);
            list.add(o);
        });
        return list;
    }

    private static ImMessage message(State state, long groupId, long id) {
        for (ImMessage m : state.messages) if (m.type == 13 && m.to == groupId && m.id == id) return m;
        return null;
    }

    private static boolean readBy(State state, ImMessage m, long userId) {
        return userId != m.from && state.groupReads.getOrDefault(userId, java.util.List.of()).contains(m.id);
    }
}
