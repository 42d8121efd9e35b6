package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.java_websocket.WebSocket;

/**
 * The old IM websocket at path /im (the app's lib.oldsocket.IMWebSocket), on the long socket's
 * port. Binary frames: a 16-byte big-endian header, length 4 (header and body), header length 2
 * (16), version 2 (1003), op 4, seq 4, then the body as JSON text. Every answer carries the seq of
 * the frame it answers.
 * <ul>
 * <li>7 auth {token, device_name, device}: 8 {code 200, data {user_id}}, or {code 10919} and the
 * connection is closed.</li>
 * <li>2 heartbeat: 3 {code 200, date}.</li>
 * <li>4 send {id, msgType, token, data}: 5 {code, msg, id, msgType, date, data}. A chat message
 * (msgType 11, id the friend, data {type, msg, bubbleId, destroy, msgId}) is kept and pushed to
 * the friend's open connections as 9, a group message (13, id the group) likewise to the other
 * members'; its answer holds data {msgId} (the server id) and the date.
 * One whose msgId the server already holds from this sender answers code 6 with that message's id
 * and date and goes nowhere, unless it is a withdrawal (type 55): that message is then kept as
 * withdrawn and the withdrawal pushed under its id. A real-name check (30, data {msg: {identity, name}}) and a user search
 * (31, data {phone}) answer from the users.</li>
 * <li>10 signed in here: the user's other IM connections are closed.</li>
 * <li>11 chat keywords {param {uid, keyword}}: kept.</li>
 * </ul>
 * Before the auth every frame but the auth is answered {code 10919}. The IM's long-socket methods
 * (friends, chat history) are answered here too (socket).
 */
final class ImSocket {
    static final int OP_HEARTBEAT = 2;
    static final int OP_HEARTBEAT_REPLY = 3;
    static final int OP_SEND = 4;
    static final int OP_SEND_REPLY = 5;
    static final int OP_AUTH = 7;
    static final int OP_AUTH_REPLY = 8;
    static final int OP_RECEIVE = 9;
    static final int OP_WEB_LOGIN = 10;
    static final int OP_KEYWORD = 11;
    /** Signs the user's web client out (ImScreens); answered with OP_WEB_LOGOUT_REPLY. */
    static final int OP_WEB_LOGOUT = 12;
    static final int OP_WEB_LOGOUT_REPLY = 13;

    static final int TYPE_SINGLE = 11;
    /** The app's IMElemType.Withdraw: a message naming the msgId of one of the sender's own to withdraw. */
    static final int WITHDRAW = 55;
    static final int TYPE_GROUP = 13;
    static final int TYPE_IDENTITY_VERIFY = 30;
    static final int TYPE_SEARCH_FRIEND = 31;

    /** The close code for a connection that the same user's sign-in elsewhere ended. */
    static final int CLOSE_SIGNED_IN_ELSEWHERE = 4000;

    private static final int HEADER = 16;
    private static final int VERSION = 1003;

    private final State state;
    /** The signed-in connections and their users. */
    private final Map<WebSocket, Long> users = new ConcurrentHashMap<>();
    /** Heartbeats answered, by user. */
    private final Map<Long, Integer> heartbeats = new ConcurrentHashMap<>();

    ImSocket(State state) {
        this.state = state;
    }

    void onMessage(WebSocket conn, ByteBuffer frame) {
        if (frame.remaining() < HEADER) return;
        int start = frame.position();
        int length = frame.getInt(start);
        int headerLength = frame.getShort(start + 4);
        int op = frame.getInt(start + 8);
        int seq = frame.getInt(start + 12);
        if (headerLength < HEADER || length < headerLength || length > frame.remaining()) return;
        byte[] bytes = new byte[length - headerLength];
        frame.position(start + headerLength);
        frame.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        JsonObject body;
        try {
            JsonElement json = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            body = new JsonObject();
        }
        Long user = users.get(conn);
        if (op == OP_AUTH) {
            auth(conn, seq, body);
        } else if (user == null) {
            JsonObject answer = answer(10919, "not signed in");
            send(conn, op == OP_HEARTBEAT ? OP_HEARTBEAT_REPLY : OP_SEND_REPLY, seq, answer);
        } else if (op == OP_HEARTBEAT) {
            heartbeats.merge(user, 1, Integer::sum);
            JsonObject answer = answer(200, "ok");
            answer.addProperty("date", System.currentTimeMillis());
            send(conn, OP_HEARTBEAT_REPLY, seq, answer);
        } else if (op == OP_SEND) {
            send(conn, OP_SEND_REPLY, seq, sendAnswer(user, body));
        } else if (op == OP_WEB_LOGIN) {
            for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
                if (e.getValue().equals(user) && e.getKey() != conn) {
                    e.getKey().close(CLOSE_SIGNED_IN_ELSEWHERE, "signed in elsewhere");
                }
            }
        } else if (op == OP_KEYWORD) {
            JsonObject param = body.has("param") && body.get("param").isJsonObject()
                    ? body.getAsJsonObject("param") : new JsonObject();
            KeywordReport report = new KeywordReport();
            report.userId = user;
            report.chatId = longOf(param, "uid");
            report.keyword = stringOf(param, "keyword");
            synchronized (state) {
                state.keywordReports.add(report);
            }
        } else if (op == OP_WEB_LOGOUT) {
            boolean out;
            synchronized (state) {
                out = ImScreens.webLogout(state, user);
            }
            send(conn, OP_WEB_LOGOUT_REPLY, seq, answer(out ? 200 : 404, out ? "ok" : "no web client signed in"));
        }
    }

    void onClose(WebSocket conn) {
        users.remove(conn);
    }

    private void auth(WebSocket conn, int seq, JsonObject body) {
        State.User user;
        synchronized (state) {
            user = state.userByToken(stringOf(body, "token"));
        }
        if (user == null) {
            send(conn, OP_AUTH_REPLY, seq, answer(10919, "token expired"));
            conn.close();
            return;
        }
        users.put(conn, user.id);
        JsonObject answer = answer(200, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        answer.add("data", data);
        send(conn, OP_AUTH_REPLY, seq, answer);
    }

    /** The answer to a send frame of user, after its work is done. */
    private JsonObject sendAnswer(long user, JsonObject body) {
        int msgType = (int) longOf(body, "msgType");
        JsonObject data = body.has("data") && body.get("data").isJsonObject()
                ? body.getAsJsonObject("data") : new JsonObject();
        JsonObject answer;
        synchronized (state) {
            switch (msgType) {
                case TYPE_SINGLE:
                case TYPE_GROUP:
                    answer = chat(user, msgType, longOf(body, "id"), data);
                    break;
                case TYPE_IDENTITY_VERIFY:
                    answer = identityVerify(user, data);
                    break;
                case TYPE_SEARCH_FRIEND:
                    answer = searchFriend(user, stringOf(data, "phone"));
                    break;
                default:
                    answer = Contacts.request(state, this, user, msgType, longOf(body, "id"), data);
                    if (answer == null) answer = answer(400, "unknown msgType " + msgType);
            }
        }
        answer.addProperty("msgType", msgType);
        if (!answer.has("id")) answer.addProperty("id", stringOf(body, "id"));
        return answer;
    }

    /**
     * A chat message from user to a friend (single) or a group the user is in: kept, and pushed to
     * the receivers' open connections; the receivers without one are marked offline for it.
     */
    JsonObject chat(long user, int type, long to, JsonObject data) {
        List<Long> receivers = new ArrayList<>();
        if (type == TYPE_SINGLE) {
            State.User receiver = userById(to);
            if (receiver == null) return answer(404, "user not found");
            if (!userById(user).friends.contains(to) || !receiver.friends.contains(user)) return answer(403, "not friends");
            receivers.add(to);
        } else {
            State.Group group = null;
            for (State.Group g : state.groups) {
                if (g.id == to) group = g;
            }
            if (group == null) return answer(609, "group dismissed");
            for (State.GroupMember m : group.members) {
                if (m.userId != user) receivers.add(m.userId);
            }
            if (receivers.size() == group.members.size()) return answer(400, "not in the group");
        }
        long msgId = longOf(data, "msgId");
        if (msgId != 0) {
            for (ImMessage m : state.messages) {
                if (m.id == msgId && m.from == user) {
                    if (longOf(data, "type") == WITHDRAW) return withdraw(m, receivers);
                    JsonObject answer = answer(6, "already sent");
                    answer.addProperty("date", m.date);
                    answer.add("data", msgIdData(m.id));
                    return answer;
                }
            }
        }
        ImMessage last = state.messages.isEmpty() ? null : state.messages.get(state.messages.size() - 1);
        ImMessage m = new ImMessage();
        m.id = last == null ? 1 : last.id + 1;
        m.from = user;
        m.to = to;
        m.type = type;
        m.contentType = (int) longOf(data, "type");
        JsonElement msg = data.get("msg");
        m.content = msg == null || msg.isJsonNull() ? "" : msg.isJsonPrimitive() ? msg.getAsString() : msg.toString();
        m.bubbleId = (int) longOf(data, "bubbleId");
        m.destroy = (int) longOf(data, "destroy");
        // dates go up with the ids, so history pages cut by date cut between messages
        m.date = Math.max(System.currentTimeMillis(), last == null ? 0 : last.date + 1);
        state.messages.add(m);
        for (long receiver : receivers) {
            boolean delivered = false;
            for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
                if (e.getValue() == receiver && e.getKey().isOpen()) {
                    send(e.getKey(), OP_RECEIVE, 0, m.toJson(receiver));
                    delivered = true;
                }
            }
            if (!delivered) m.offline.add(receiver);
        }
        JsonObject answer = answer(200, "ok");
        answer.addProperty("date", m.date);
        answer.add("data", msgIdData(m.id));
        return answer;
    }

    /**
     * The sender withdraws its message m: it is kept as withdrawn (no body), and the withdrawal
     * goes to the receivers that are connected; the others get it so when they pull.
     */
    private JsonObject withdraw(ImMessage m, List<Long> receivers) {
        m.contentType = WITHDRAW;
        m.content = "";
        for (long receiver : receivers) {
            for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
                if (e.getValue() == receiver && e.getKey().isOpen()) send(e.getKey(), OP_RECEIVE, 0, m.toJson(receiver));
            }
        }
        JsonObject answer = answer(200, "ok");
        answer.addProperty("date", System.currentTimeMillis());
        answer.add("data", msgIdData(m.id));
        return answer;
    }

    /**
     * A real-name check: an 18-character identity number whose last character is its ISO 7064
     * MOD 11-2 check character, and a name; a good one is kept on the user.
     */
    private JsonObject identityVerify(long user, JsonObject data) {
        JsonObject check;
        try {
            JsonElement msg = data.get("msg");
            check = JsonParser.parseString(msg.getAsString()).getAsJsonObject();
        } catch (Exception e) {
            return answer(400, "bad request");
        }
        String identity = stringOf(check, "identity").trim().toUpperCase();
        String name = stringOf(check, "name").trim();
        if (name.isEmpty() || !identityValid(identity)) return answer(400, "identity number and name do not match");
        State.User u = userById(user);
        u.realName = name;
        u.identity = identity;
        JsonObject answer = answer(200, "ok");
        JsonObject result = new JsonObject();
        result.addProperty("name", name);
        result.addProperty("identity", identity.substring(0, 3) + "*".repeat(13) + identity.substring(16));
        answer.add("data", result);
        return answer;
    }

    static boolean identityValid(String identity) {
        if (identity.length() != 18 || !identity.substring(0, 17).chars().allMatch(Character::isDigit)) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (identity.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == identity.charAt(17);
    }

    /** The user whose phone or account is phone, as a friend card; relation tells whether already friends. */
    private JsonObject searchFriend(long user, String phone) {
        State.User found = state.userByName(phone);
        if (found == null) return answer(404, "user not found");
        JsonObject friend = new JsonObject();
        friend.addProperty("id", found.id);
        friend.addProperty("account", found.account);
        friend.addProperty("nickname", found.nickname);
        friend.addProperty("usericon", found.avatar);
        friend.addProperty("gender", found.gender);
        friend.addProperty("relation", userById(user).friends.contains(found.id));
        JsonObject answer = answer(200, "ok");
        answer.add("data", friend);
        return answer;
    }

    /**
     * The IM's long-socket methods for the signed-in user (LongSocket), the answer's data, or null
     * for a method not served here. "/relation/friends": the user's friends as the app's
     * IMBeanFriend reads them. "/message/single/history" {chat_id, end, asc}: the chat's messages
     * before end, and "/message/group/history" {group_id, start, end, asc, size}: the group's
     * after start and before end (to a member only); the size (30 when left out) nearest to end,
     * newest first, or oldest first with asc, each as the IM websocket delivers it.
     */
    JsonElement socket(String method, JsonObject param, long user) {
        synchronized (state) {
            switch (method) {
                case "/relation/friends": {
                    JsonArray list = new JsonArray();
                    for (long id : userById(user).friends) {
                        State.User f = userById(id);
                        if (f == null) continue;
                        JsonObject friend = new JsonObject();
                        friend.addProperty("id", f.id);
                        friend.addProperty("account", f.account);
                        friend.addProperty("nickname", f.nickname);
                        friend.addProperty("usericon", f.avatar);
                        friend.addProperty("gender", f.gender);
                        friend.addProperty("status", 1);
                        friend.addProperty("relation", true);
                        friend.addProperty("vip", f.vip);
                        friend.addProperty("vip_expire_time", f.vipExpireTime);
                        friend.addProperty("love_star", userById(user).stars.contains(id) ? 1 : 0);
                        friend.addProperty("private_conversation", userById(user).privates.contains(id) ? 1 : 0);
                        list.add(friend);
                    }
                    return list;
                }
                case "/message/single/history":
                case "/message/group/history": {
                    boolean single = method.equals("/message/single/history");
                    long chat = longOf(param, single ? "chat_id" : "group_id");
                    if (!single && !isMember(chat, user)) return new JsonArray();
                    long start = single ? Long.MIN_VALUE : longOf(param, "start");
                    long end = longOf(param, "end");
                    JsonElement asc = param.get("asc");
                    boolean ascending = asc != null && asc.isJsonPrimitive()
                            && (asc.getAsJsonPrimitive().isBoolean() ? asc.getAsBoolean() : "1".equals(asc.getAsString()));
                    int size = param.has("size") ? (int) longOf(param, "size") : 30;
                    List<ImMessage> found = new ArrayList<>();
                    for (ImMessage m : state.messages) {
                        boolean inChat = single
                                ? m.type == TYPE_SINGLE && (m.from == user && m.to == chat || m.from == chat && m.to == user)
                                : m.type == TYPE_GROUP && m.to == chat;
                        if (inChat && m.date > start && (end == 0 || m.date < end)) found.add(m);
                    }
                    // messages are kept oldest first: the page is the last size of them
                    List<ImMessage> page = found.subList(Math.max(0, found.size() - size), found.size());
                    JsonArray list = new JsonArray();
                    for (int i = 0; i < page.size(); i++) {
                        list.add(page.get(ascending ? i : page.size() - 1 - i).toJson(user));
                    }
                    return list;
                }
                default:
                    return null;
            }
        }
    }

    private boolean isMember(long group, long user) {
        for (State.Group g : state.groups) {
            if (g.id != group) continue;
            for (State.GroupMember m : g.members) {
                if (m.userId == user) return true;
            }
        }
        return false;
    }

    /** Closes user's IM connections, as when the server drops them. */
    void drop(long user) {
        for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
            if (e.getValue() == user) e.getKey().closeConnection(1006, "dropped");
        }
    }

    /** Pushes body as a received message (op 9) on the user's open connections. */
    void push(long user, JsonObject body) {
        for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
            if (e.getValue() == user) send(e.getKey(), OP_RECEIVE, 0, body);
        }
    }

    boolean isOnline(long user) {
        return users.containsValue(user);
    }

    int heartbeats(long user) {
        return heartbeats.getOrDefault(user, 0);
    }

    private State.User userById(long id) {
        for (State.User u : state.users) {
            if (u.id == id) return u;
        }
        return null;
    }

    private static JsonObject msgIdData(long id) {
        JsonObject data = new JsonObject();
        data.addProperty("msgId", id);
        return data;
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void send(WebSocket conn, int op, int seq, JsonObject body) {
        if (!conn.isOpen()) return;
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(HEADER + bytes.length);
        frame.putInt(HEADER + bytes.length).putShort((short) HEADER).putShort((short) VERSION)
                .putInt(op).putInt(seq).put(bytes).flip();
        conn.send(frame);
    }

    private static long longOf(JsonObject o, String name) {
        try {
            JsonElement e = o.get(name);
            return e == null || e.isJsonNull() ? 0 : Long.parseLong(e.getAsString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String stringOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
