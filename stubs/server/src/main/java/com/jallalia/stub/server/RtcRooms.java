package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The long-socket methods of calls. "/rtc/token" {chat_id, type 1 voice | 2 video}: the media room
 * of the 1:1 call between the user and chat_id (the same for both sides), the user's token for it
 * (a digest of the user and the room), and how long a video call may last: no limit (-1) for a
 * user with VIP time left, else the state's rtc_free_seconds. Only friends can call each other
 * (code 403 otherwise). "/rtc/group/room" {group_id, create, from, ids}: the voice room of the
 * group's call and how long it may last (no limit), for a member of the group (403 otherwise).
 * Callers lock on the state around a call.
 */
final class RtcRooms {

    private final State state;

    RtcRooms(State state) {
        this.state = state;
    }

    /** The data of a call method, or null for a method it does not serve. */
    JsonElement socket(String method, JsonObject param, long userId) {
        if ("/rtc/group/room".equals(method)) return groupRoom(param, userId);
        if (!"/rtc/token".equals(method)) return null;
        long chatId = param.has("chat_id") ? param.get("chat_id").getAsLong() : 0;
        int type = param.has("type") ? param.get("type").getAsInt() : 0;
        if (type != 1 && type != 2) throw new LongSocket.Refused(400, "unknown call type " + type);
        State.User me = user(userId);
        if (me == null || user(chatId) == null || !me.friends.contains(chatId)) {
            throw new LongSocket.Refused(403, "not a friend");
        }
        String channel = "rtc_" + Math.min(userId, chatId) + "_" + Math.max(userId, chatId);
        JsonObject data = new JsonObject();
        data.addProperty("channelName", channel);
        data.addProperty("token", token(userId, channel));
        boolean vip = me.vip > 0 && me.vipExpireTime > System.currentTimeMillis();
        data.addProperty("videoLen", vip ? -1 : state.rtcFreeSeconds);
        data.addProperty("voiceLen", -1);
        return data;
    }

    private JsonElement groupRoom(JsonObject param, long userId) {
        long groupId = param.has("group_id") ? param.get("group_id").getAsLong() : 0;
        State.Group group = null;
        for (State.Group g : state.groups) {
            if (g.id == groupId) group = g;
        }
        if (group == null || group.members.stream().noneMatch(m -> m.userId == userId)) {
            throw new LongSocket.Refused(403, "not a member");
        }
        JsonObject data = new JsonObject();
        data.addProperty("room", "rtc_g" + groupId);
        data.addProperty("voiceLen", -1);
        return data;
    }

    private State.User user(long id) {
        for (State.User u : state.users) {
            if (u.id == id) return u;
        }
        return null;
    }

    static String token(long userId, String channel) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((userId + ":" + channel).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
