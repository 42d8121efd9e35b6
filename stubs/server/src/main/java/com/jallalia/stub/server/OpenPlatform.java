package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the open platform that web apps sign users in through (the app's OpenSocketApi and
 * OpenApi). State open_apps [{app_key, app_name, icon, package_name, cv}]. Long socket
 * "/open/auth_ts" {app_key}: {ts (the server's time, ms, as text), cv (the app info's version, as
 * text)}; REST "open/app_info" (app_key, ts: a time auth_ts gave in the last 10 minutes, else 400):
 * {icon, appName, android {packetName}, cv}; REST "open/authorize" (app_key, version, state; the
 * signed-in user): a new code kept in open_grants {app_key, user_id, code, state} and answered as
 * {code, state}. 404 for an unknown app key. Null for a path it does not serve.
 */
final class OpenPlatform {

    /** An app of the open platform. */
    static final class App {
        String appKey = "";
        String appName = "";
        String icon = "";
        String packageName = "";
        int cv;
    }

    /** A user's authorization of an app. */
    static final class Grant {
        String appKey;
        long userId;
        String code;
        String state;
    }

    private OpenPlatform() {
    }

    private static App app(State state, String key) {
        for (App a : state.openApps) if (a.appKey.equals(key)) return a;
        return null;
    }

    static JsonElement socket(State state, String method, JsonObject param, long userId) {
        if (!method.equals("/open/auth_ts")) return null;
        App a = app(state, ImScreens.str(param, "app_key"));
        if (a == null) throw new LongSocket.Refused(404, "unknown app key");
        JsonObject o = new JsonObject();
        o.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        o.addProperty("cv", String.valueOf(a.cv));
        return o;
    }

    static Map<String, Object> rest(State state, String path, Map<String, String> p, String token) {
        if (!path.equals("open/app_info") && !path.equals("open/authorize")) return null;
        synchronized (state) {
            State.User me = state.userByToken(token);
            if (me == null) return StubServer.res(10919, "token expired", null);
            App a = app(state, p.getOrDefault("app_key", ""));
            if (a == null) return StubServer.res(404, "unknown app key", null);
            if (path.equals("open/app_info")) {
                long ts;
                try {
                    ts = Long.parseLong(p.getOrDefault("ts", ""));
                } catch (NumberFormatException e) {
                    return StubServer.res(400, "bad ts", null);
                }
                if (System.currentTimeMillis() - ts > 10 * 60_000L) return StubServer.res(400, "ts expired", null);
                return StubServer.res(200, "ok", StubServer.map("icon", a.icon, "appName", a.appName,
                        "android", StubServer.map("packetName", a.packageName), "cv", a.cv));
            }
            Grant g = new Grant();
            g.appKey = a.appKey;
            g.userId = me.id;
            g.code = UUID.randomUUID().toString().replace("-", "");
            g.state = p.getOrDefault("state", "");
            state.openGrants.add(g);
            return StubServer.res(200, "ok", StubServer.map("code", g.code, "state", g.state));
        }
    }
}
