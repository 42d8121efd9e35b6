package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The long-socket methods of the IM screens. "/collect/add" {sender_id, content, type, msg_id}
 * keeps a favourite of the user (the sender's name looked up) and answers it, with its id and
 * collect_time (seconds). "/relation/black_list": the users on the user's black list (2333 when
 * none); "/relation/black_remove" {friend_id} takes one off it (404 when not on it). Callers lock
 * on the state around a call. "/group/join" {group_id} adds the user to a group; "/group/info" the
 * group as a member sees it, "/group/name" {group_id, group_name} renames it (owner or manager),
 * "/group/member/remark" {group_id, remark} sets the user's nickname in it. "/relation/private/set"
 * {ids, status 1 | 0} puts friends into the user's secret conversations or takes them out;
 * "/relation/private/check" {kouling}: 1 when it is the user's private_password, else 0;
 * "/relation/private/enter" counts nothing. REST "search/tips": the state's search_tips.
 * "/group/album/list" {group_id}: the group's album uploads, newest first; "/group/album/add"
 * {group_id, content, images [{image, width, height}]} keeps an upload of 1 to 12 photos;
 * "/group/album/check" and "/group/album/delete" {group_id, album_ids, ids}: 402 when a photo is
 * gone, else the photos are there, or deleted (the owner and managers any, others their own).
 */
final class ImScreens {

    /** One favourite of owner. */
    static final class Favorite {
        long id;
        long owner;
        long senderId;
        String username = "";
        String content = "";
        int type;
        long msgId;
        long collectTime;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("sender_id", senderId);
            o.addProperty("username", username);
            o.addProperty("content", content);
            o.addProperty("type", type);
            o.addProperty("msg_id", msgId);
            o.addProperty("collect_time", collectTime);
            return o;
        }
    }

    /** One upload to a group's album: its photos {id, image, width, height}. */
    static final class GroupAlbum {
        long id;
        long groupId;
        long userId;
        String content = "";
        long createTime;
        List<JsonObject> images = new ArrayList<>();
    }

    private ImScreens() {
    }

    /** The data of a method, or null for a method it does not serve. */
    static JsonElement socket(State state, String method, JsonObject param, long userId) {
        switch (method) {
            case "/collect/add": {
                String content = str(param, "content");
                if (content.isEmpty()) throw new LongSocket.Refused(400, "content is empty");
                Favorite f = new Favorite();
                f.id = state.favorites.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
                f.owner = userId;
                f.senderId = num(param, "sender_id");
                State.User sender = user(state, f.senderId);
                f.username = sender == null ? "" : sender.nickname;
                f.content = content;
                f.type = (int) num(param, "type");
                f.msgId = num(param, "msg_id");
                f.collectTime = System.currentTimeMillis() / 1000;
                state.favorites.add(f);
                return f.json();
            }
            case "/relation/black_list": {
                State.User me = user(state, userId);
                if (me == null || me.blacks.isEmpty()) throw new LongSocket.Refused(2333, "black list is empty");
                JsonArray list = new JsonArray();
                for (long id : me.blacks) {
                    State.User u = user(state, id);
                    if (u == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", u.id);
                    o.addProperty("nickname", u.nickname);
                    o.addProperty("usericon", u.avatar);
                    o.addProperty("account", u.account);
                    o.addProperty("isblack", 1);
                    list.add(o);
                }
                return list;
            }
            case "/relation/black_remove": {
                State.User me = user(state, userId);
                long id = num(param, "friend_id");
                if (me == null || !me.blacks.remove(id)) throw new LongSocket.Refused(404, "not on the black list");
                return new JsonObject();
            }
            case "/group/join": {
                ImRest rest = new ImRest(state);
                State.Group g = rest.group(num(param, "group_id"));
                if (g == null) throw new LongSocket.Refused(609, "group dismissed");
                if (ImRest.member(g, userId) == null) {
                    State.GroupMember m = new State.GroupMember();
                    m.userId = userId;
                    g.members.add(m);
                }
                return State.GSON.toJsonTree(rest.group(g, userId));
            }
            case "/group/info": {
                ImRest rest = new ImRest(state);
                State.Group g = memberOf(rest, num(param, "group_id"), userId);
                return State.GSON.toJsonTree(rest.group(g, userId));
            }
            case "/group/name": {
                State.Group g = memberOf(new ImRest(state), num(param, "group_id"), userId);
                if (g.owner != userId && !g.managers.contains(userId)) throw new LongSocket.Refused(403, "only the owner or a manager renames the group");
                String name = str(param, "group_name");
                if (name.isEmpty()) throw new LongSocket.Refused(400, "name is empty");
                g.name = name;
                return new JsonObject();
            }
            case "/group/member/remark": {
                State.Group g = memberOf(new ImRest(state), num(param, "group_id"), userId);
                ImRest.member(g, userId).remark = str(param, "remark");
                return new JsonObject();
            }
            case "/relation/private/set": {
                State.User me = user(state, userId);
                boolean add = num(param, "status") == 1;
                for (JsonElement e : param.getAsJsonArray("ids")) {
                    long id = e.getAsLong();
                    if (!me.friends.contains(id)) throw new LongSocket.Refused(403, "not a friend");
                    me.privates.remove(id);
                    if (add) me.privates.add(id);
                }
                JsonObject o = new JsonObject();
                o.addProperty("private_time", add ? System.currentTimeMillis() : 0);
                return o;
            }
            case "/relation/private/check": {
                State.User me = user(state, userId);
                String code = str(param, "kouling");
                return new JsonPrimitive(!me.privatePassword.isEmpty() && me.privatePassword.equals(code) ? 1 : 0);
            }
            case "/relation/private/enter":
                return new JsonObject();
            case "/group/album/list": {
                State.Group g = memberOf(new ImRest(state), num(param, "group_id"), userId);
                JsonArray list = new JsonArray();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (int i = state.groupAlbums.size() - 1; i >= 0; i--) {
                    GroupAlbum a = state.groupAlbums.get(i);
                    if (a.groupId != g.id) continue;
                    State.User u = user(state, a.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("album_id", a.id);
                    o.addProperty("user_id", a.userId);
                    o.addProperty("user_name", u == null ? "" : u.nickname);
                    o.addProperty("user_icon", u == null ? "" : u.avatar);
                    o.addProperty("content", a.content);
                    o.addProperty("create_time", format.format(new Date(a.createTime)));
                    JsonArray images = new JsonArray();
                    a.images.forEach(images::add);
                    o.add("images", images);
                    list.add(o);
                }
                return list;
            }
            case "/group/album/add": {
                State.Group g = memberOf(new ImRest(state), num(param, "group_id"), userId);
                JsonArray images = param.has("images") ? param.getAsJsonArray("images") : new JsonArray();
                if (images.isEmpty() || images.size() > 12) throw new LongSocket.Refused(400, "1 to 12 photos");
                GroupAlbum a = new GroupAlbum();
                a.id = state.groupAlbums.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
                a.groupId = g.id;
                a.userId = userId;
                a.content = str(param, "content");
                a.createTime = System.currentTimeMillis();
                long next = state.groupAlbums.stream().flatMap(x -> x.images.stream()).mapToLong(x -> x.get("id").getAsLong()).max().orElse(0);
                for (JsonElement e : images) {
                    JsonObject img = e.getAsJsonObject().deepCopy();
                    img.addProperty("id", ++next);
                    a.images.add(img);
                }
                state.groupAlbums.add(a);
                JsonObject o = new JsonObject();
                o.addProperty("album_id", a.id);
                return o;
            }
            case "/group/album/delete":
            case "/group/album/check": {
                State.Group g = memberOf(new ImRest(state), num(param, "group_id"), userId);
                boolean manager = g.owner == userId || g.managers.contains(userId);
                List<Long> ids = new ArrayList<>();
                for (JsonElement e : param.getAsJsonArray("ids")) ids.add(e.getAsLong());
                List<GroupAlbum> albums = new ArrayList<>();
                for (JsonElement e : param.getAsJsonArray("album_ids")) {
                    GroupAlbum a = null;
                    for (GroupAlbum x : state.groupAlbums) if (x.id == e.getAsLong() && x.groupId == g.id) a = x;
                    if (a != null) albums.add(a);
                }
                long found = albums.stream().flatMap(a -> a.images.stream()).filter(i -> ids.contains(i.get("id").getAsLong())).count();
                if (found < ids.size()) throw new LongSocket.Refused(402, "photos are gone");
                if (method.equals("/group/album/check")) return new JsonObject();
                for (GroupAlbum a : albums) {
                    if (!manager && a.userId != userId) throw new LongSocket.Refused(403, "not your photos");
                }
                for (GroupAlbum a : albums) a.images.removeIf(i -> ids.contains(i.get("id").getAsLong()));
                state.groupAlbums.removeIf(a -> a.images.isEmpty());
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    /** The group id with userId in it: 609 when there is no such group, 403 when not a member. */
    private static State.Group memberOf(ImRest rest, long id, long userId) {
        State.Group g = rest.group(id);
        if (g == null) throw new LongSocket.Refused(609, "group dismissed");
        if (ImRest.member(g, userId) == null) throw new LongSocket.Refused(403, "not in the group");
        return g;
    }

    /** A web client waiting to be signed in by a scan (code in its QR code), and who let it in. */
    static final class WebLogin {
        String code = "";
        String nonce = "";
        /** 0 waiting, 1 signed in, 2 refused, 3 signed out. */
        int status;
        long user;
    }

    /**
     * The HTTP paths of the scans: "/short/subscription/hqr?uid=" the user a QR card names;
     * "/short/group/hgqr?gid=" the group (kill_status 1 when the user is in it, 609 when there is
     * none); "/api/okweb/link?code=" the waiting web client's nonce (410 when used); "/api/okweb/login"
     * {nonce, confirm} signs it in or refuses it. Null for a path it does not serve.
     */
    static Map<String, Object> rest(State state, String path, Map<String, String> p, String token) {
        if (!path.endsWith("subscription/hqr") && !path.endsWith("group/hgqr") && !path.startsWith("/api/okweb/")
                && !path.endsWith("search/tips")) return null;
        State.User me = state.userByToken(token);
        if (me == null) return StubServer.res(10919, "token expired", null);
        if (path.endsWith("search/tips")) return StubServer.res(200, "ok", state.searchTips);
        if (path.endsWith("subscription/hqr")) {
            State.User u = user(state, parse(p.get("uid")));
            if (u == null) return StubServer.res(400, "no such user", null);
            return StubServer.res(200, "ok", StubServer.map("id", u.id, "nickname", u.nickname, "usericon", u.avatar,
                    "account", u.account, "status", me.friends.contains(u.id) ? 1 : 10));
        }
        if (path.endsWith("group/hgqr")) {
            ImRest rest = new ImRest(state);
            State.Group g = rest.group(parse(p.get("gid")));
            return g == null ? StubServer.res(609, "group dismissed", null) : StubServer.res(200, "ok", rest.group(g, me.id));
        }
        if (path.equals("/api/okweb/link")) {
            WebLogin w = webLogin(state, p.get("code"));
            if (w == null || w.status != 0) return StubServer.res(410, "QR code no longer valid", null);
            return StubServer.res(200, "ok", w.nonce);
        }
        if (path.equals("/api/okweb/login")) {
            WebLogin w = null;
            for (WebLogin x : state.webLogins) if (x.nonce.equals(p.get("nonce"))) w = x;
            if (w == null || w.status != 0) return StubServer.res(410, "QR code no longer valid", null);
            w.status = "1".equals(p.get("confirm")) ? 1 : 2;
            w.user = me.id;
            return StubServer.res(200, "ok", w.status);
        }
        return null;
    }

    /** Signs out the web client that user signed in; true when there was one. */
    static boolean webLogout(State state, long user) {
        boolean out = false;
        for (WebLogin w : state.webLogins) {
            if (w.user == user && w.status == 1) {
                w.status = 3;
                out = true;
            }
        }
        return out;
    }

    static WebLogin webLogin(State state, String code) {
        for (WebLogin w : state.webLogins) if (w.code.equals(code)) return w;
        return null;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static State.User user(State state, long id) {
        for (State.User u : state.users) {
            if (u.id == id) return u;
        }
        return null;
    }

    static long num(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsLong() : 0;
    }

    static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }
}
