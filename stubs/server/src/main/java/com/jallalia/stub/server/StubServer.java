package com.jallalia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: the app's servers on loopback, answering from the state in memory.
 * HTTP on the given port: the cloud IP-list file, the entrance and SaaS interfaces (signed, AES
 * bodies and answers) and the REST gateway under /short/; the long socket on the next port
 * (LongSocket). Start it with {@link #start} (tests) or main (the README's start command).
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State state;
    private final HttpServer http;
    private final LongSocket socket;
    private final ExecutorService executor;
    private final long startTime = System.currentTimeMillis();
    private final Storage storage;

    private StubServer(State state, HttpServer http, LongSocket socket, ExecutorService executor) {
        this.state = state;
        this.storage = new Storage(state);
        this.http = http;
        this.socket = socket;
        this.executor = executor;
    }

    /**
     * Starts on 127.0.0.1: HTTP on port (0 picks a free one), the websockets on the port after it.
     * stateJsonOrNull is the initial state as JSON text, or null for an empty one.
     */
    public static StubServer start(int port, String stateJsonOrNull) throws IOException {
        State state = State.load(stateJsonOrNull);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        LongSocket socket = new LongSocket(new InetSocketAddress(loopback, http.getAddress().getPort() + 1), state);
        StubServer server = new StubServer(state, http, socket, executor);
        http.createContext("/", server::handle);
        http.createContext("/oss", server.storage::handle);
        http.start();
        try {
            socket.startAndWait();
        } catch (IOException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's chat.backend setting names: http://127.0.0.1:PORT. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private String wsUrl() {
        return "ws://127.0.0.1:" + (port() + 1);
    }

    public void stop() {
        http.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
    }

    /** Drops the user's IM websocket connections, as a server going away does. */
    public void dropIm(long userId) {
        socket.im.drop(userId);
    }

    /** Whether the user has a signed-in IM websocket connection. */
    public boolean isImOnline(long userId) {
        return socket.im.isOnline(userId);
    }

    /** How many IM heartbeats of the user the server answered. */
    public int imHeartbeats(long userId) {
        return socket.im.heartbeats(userId);
    }

    /** The server ids of the group messages the user has marked read. */
    public List<Long> groupReads(long userId) {
        synchronized (state) {
            return new ArrayList<>(state.groupReads.getOrDefault(userId, List.of()));
        }
    }

    /** The chat keywords user reported ("CHAT:KEYWORDS"), oldest first. */
    public List<String> keywordReports(long userId) {
        synchronized (state) {
            return state.keywordReports.stream().filter(r -> r.userId == userId).map(r -> r.chatId + ":" + r.keyword).toList();
        }
    }

    /** The stored object at BUCKET/KEY, or null. */
    public byte[] object(String path) {
        synchronized (storage) {
            return storage.objects.get(path);
        }
    }

    /** Stores an object at BUCKET/KEY, as an upload does; it is served at baseUrl()/oss/BUCKET/KEY. */
    public void putObject(String path, byte[] bytes) {
        synchronized (storage) {
            storage.objects.put(path, bytes);
        }
    }

    /** The customer service's agent writes text to the user, who has it pushed on the IM websocket. */
    public void csAgentSay(long userId, String text) {
        synchronized (state) {
            CustomerService.agentSay(state, socket.im, userId, text);
        }
    }

    /** The bodies of the messages the user sent to the customer service's agents, oldest first. */
    public List<String> csFromUser(long userId) {
        synchronized (state) {
            return CustomerService.fromUser(state, userId);
        }
    }

    /** The urls of the user's custom stickers, in their order. */
    public List<String> customStickers(long userId) {
        synchronized (state) {
            List<String> urls = new ArrayList<>();
            for (Stickers.Custom c : state.customStickers.getOrDefault(userId, List.of())) urls.add(c.url);
            return urls;
        }
    }

    /** The album SMS code last sent to the user (Albums), or null. */
    public String albumSmsCode(long userId) {
        synchronized (state) {
            return Albums.smsCode(state, userId);
        }
    }

    /** The SMS code last sent to install a certificate of the pay SDK wallet walletId (WePayCerts), or null. */
    public String wepayCertSmsCode(String walletId) {
        synchronized (state) {
            return WePayCerts.smsCode(state, walletId);
        }
    }

    /** The SMS code last sent for a card being bound to the pay SDK wallet walletId (WePay), or null. */
    public String wepaySmsCode(String walletId) {
        synchronized (state) {
            return WePay.smsCode(state, walletId);
        }
    }

    /** The SMS code last sent to phone for type (11 pay password, 12 bank card; WalletBanks), or null. */
    public String smsCode(String phone, int type) {
        synchronized (state) {
            return WalletBanks.smsCode(state, phone, type);
        }
    }

    /** The srcs of the user's files in the album named name (Albums), newest first. */
    public List<String> albumFiles(long userId, String name) {
        synchronized (state) {
            List<String> srcs = new ArrayList<>();
            for (Albums.Album a : state.albums) {
                if (a.owner != userId || !a.name.equals(name)) continue;
                state.albumFiles.stream().filter(f -> f.albumId == a.id)
                        .sorted((x, y) -> Long.compare(y.uploadAt, x.uploadAt)).forEach(f -> srcs.add(f.src));
            }
            return srcs;
        }
    }

    /** The names of the user's albums (Albums). */
    public List<String> albumNames(long userId) {
        synchronized (state) {
            List<String> names = new ArrayList<>();
            for (Albums.Album a : state.albums) if (a.owner == userId) names.add(a.name);
            return names;
        }
    }

    /** The user's wallet account as kept (Wallet.Account in the state's JSON form), null for none. */
    public String wallet(long userId) {
        synchronized (state) {
            Wallet.Account a = Wallet.account(state, userId, false);
            return a == null ? null : State.GSON.toJson(a);
        }
    }

    /** The Alipay red packets as kept (AliRedPackets.Store in the state's JSON form). */
    public String aliRed() {
        synchronized (state) {
            return State.GSON.toJson(state.aliRed);
        }
    }

    /** The user's coins (Promo). */
    public int coins(long userId) {
        synchronized (state) {
            return state.coins.getOrDefault(userId, 0);
        }
    }

    /** How often the conversion ad id was reported clicked (Promo). */
    public int adClicks(long id) {
        synchronized (state) {
            return state.adClicks.getOrDefault(id, 0);
        }
    }

    /** The parameters (JSON) of the analysis reports to path, oldest first (Promo). */
    public List<String> reports(String path) {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            for (Promo.Report r : state.reports) if (r.path.equals(path)) list.add(r.param);
            return list;
        }
    }

    /** The user's friends' ids. */
    public List<Long> friends(long userId) {
        synchronized (state) {
            for (State.User u : state.users) {
                if (u.id == userId) return new ArrayList<>(u.friends);
            }
            return List.of();
        }
    }

    /** The user's friend groups, each as "NAME:ID,ID" (its member ids). */
    public List<String> friendGroups(long userId) {
        synchronized (state) {
            List<String> groups = new ArrayList<>();
            for (Contacts.FriendGroup g : state.friendGroups) {
                if (g.owner != userId) continue;
                StringBuilder ids = new StringBuilder();
                for (long id : g.members) ids.append(ids.length() == 0 ? "" : ",").append(id);
                groups.add(g.name + ":" + ids);
            }
            return groups;
        }
    }

    /** The wallet's purchase of a card package: the user's order, kept unpaid; its id. */
    public long massCardOrder(long userId, long packageId) {
        synchronized (state) {
            return MassSend.order(state, userId, packageId).id;
        }
    }

    /** The user's group sends, each as "IDS:CONTENT". */
    public List<String> massRecords(long userId) {
        synchronized (state) {
            List<String> records = new ArrayList<>();
            for (MassSend.Record r : state.massRecords) {
                if (r.user == userId) records.add(r.ids + ":" + r.content);
            }
            return records;
        }
    }

    /** Arguments: [PORT (default 18080)] [STATE.json]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String json = args.length > 1 ? Files.readString(Path.of(args[1])) : null;
        StubServer server = start(port, json);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend stand-in at " + server.baseUrl() + ", websockets at " + server.wsUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    /** One request: its path, parameters (query, then form or JSON body) and raw body. */
    private static final class Req {
        final HttpExchange ex;
        final String path;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            this.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                try {
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonObject()) putAll(json.getAsJsonObject());
                } catch (Exception ignored) {
                    // not an object: no parameters from the body
                }
            } else if (type != null && type.contains("form-urlencoded")) {
                parseForm(body);
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        void putAll(JsonObject obj) {
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
            }
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The session token: "Authorization: Bearer X", else the token parameter. */
        String token() {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) return auth.substring("Bearer ".length()).trim();
            return param("token");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (storage.handleBareHost(ex)) return;
        try {
            Req req = new Req(ex);
            String path = req.path;
            synchronized (state) {
                if (path.equals("/cloud/ip_list")) {
                    send(ex, 200, "text/plain", Crypto.encrypt(GSON.toJson(ipList())));
                } else if (path.startsWith("/entrance/") || path.startsWith("/saas/")) {
                    sealed(req);
                } else if (path.startsWith("/short/")) {
                    rest(req, path.substring("/short/".length()));
                } else if (path.equals("/crash/upload")) {
                    // crash reports: a stand-in that keeps what arrives
                    state.crashReports.add(req.body.length());
                    send(ex, 200, "application/octet-stream", "");
                } else if (path.startsWith("/wepay/")) {
                    send(ex, 200, "application/json", GSON.toJson(WePay.http(state, path.substring("/wepay/".length()), req.body)));
                } else if (path.startsWith("/files/") && path.endsWith(".txt")) {
                    String key = path.substring("/files/".length(), path.length() - ".txt".length());
                    send(ex, 200, "text/plain", String.join("\n", state.keywords.getOrDefault(key, List.of())));
                } else {
                    // the IM's other hosts: offline, save-money, the group read marks
                    Map<String, Object> im = new ImRest(state).other(path, req.params, req.token());
                    if (im == null) im = ImScreens.rest(state, path, req.params, req.token());
                    send(ex, im == null ? 404 : 200, "application/json", GSON.toJson(im == null ? res(404, "unknown path " + path, null) : im));
                }
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", GSON.toJson(res(500, String.valueOf(e), null)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** The answer {code, msg, data}; a null data is left out. */
    static Map<String, Object> res(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** The cloud IP-list file's JSON: this server, then the state's mirrors, are the SaaS and entrance addresses. */
    private Map<String, Object> ipList() {
        List<String> entrances = new ArrayList<>(List.of(baseUrl()));
        entrances.addAll(state.entranceMirrors);
        return map("saas_entrance", map("entrance", entrances), "center_entrance", map("entrance", entrances));
    }

    // ---- entrance and SaaS: headers datetime and sign, body the AES text as a JSON string ----

    private void sealed(Req req) throws IOException {
        String datetime = req.ex.getRequestHeaders().getFirst("datetime");
        String sign = req.ex.getRequestHeaders().getFirst("sign");
        String text = req.body.trim();
        if (text.startsWith("\"")) text = GSON.fromJson(text, String.class);
        Object answer;
        if (datetime == null || sign == null || !Crypto.sign(text, datetime).equals(sign)) {
            answer = res(403, "bad sign", null);
        } else {
            String plain = text.isEmpty() ? "{}" : Crypto.decrypt(text);
            JsonElement json = null;
            try {
                json = plain == null ? null : JsonParser.parseString(plain);
            } catch (Exception ignored) {
                // answered as a bad body below
            }
            if (json == null || !json.isJsonObject()) {
                answer = res(400, "bad body", null);
            } else {
                req.params.clear();
                req.putAll(json.getAsJsonObject());
                answer = sealedAnswer(req.path, req);
            }
        }
        send(req.ex, 200, "text/plain", Crypto.encrypt(GSON.toJson(answer)));
    }

    private Object sealedAnswer(String path, Req p) {
        switch (path) {
            case "/entrance/checkServerId": {
                State.Tenant t = state.tenant(p.param("appId"));
                return t == null ? res(404, "server id not found", null) : res(200, "ok", serverInfo(t));
            }
            case "/entrance/sassEntrance": {
                Map<String, Object> cfg = map("entrance_time", startTime, "entrance_list", List.of(baseUrl()));
                return res(200, "ok", map("center_cfg", cfg, "saas_cfg", cfg));
            }
            case "/entrance/ping":
                return res(200, "pong", "pong");
            case "/entrance/testConfig": {
                State.Tenant t = state.tenant(p.param("service_id"));
                return t == null ? res(404, "server id not found", null) : res(200, "ok", t.companyName);
            }
            case "/saas/config": {
                State.Tenant t = state.tenant(p.param("appid"));
                if (t == null) return res(404, "server id not found", null);
                return res(200, "ok", map("app_name", t.appName, "cancel_description", t.cancelDescription,
                        "filings", t.filings, "sensitive_config", map(), "single_chat_config", t.singleChatConfig,
                        "register_config_v2", t.registerConfig, "login_config_v2", t.loginConfig,
                        "trtc_enable", t.trtcEnable));
            }
            case "/saas/errorReport": {
                State.ErrorReport r = new State.ErrorReport();
                r.url = p.param("url");
                r.date = p.param("date");
                r.phone = p.param("phone");
                r.appid = p.param("appid");
                r.account = p.param("account");
                r.recordId = parseLong(p.param("record_id"));
                state.errorReports.add(r);
                for (State.LogRequest l : state.logRequests) {
                    if (r.recordId != 0 && l.recordId == r.recordId) l.done = true;
                }
                return res(200, "ok", null);
            }
            case "/saas/autoReport": {
                List<Object> list = new ArrayList<>();
                for (State.LogRequest l : state.logRequests) {
                    if (!l.done && l.account.equals(p.param("account"))) list.add(map("record_id", l.recordId, "date", l.date));
                }
                return res(200, "ok", map("list", list));
            }
            case "/saas/versionList": {
                boolean inner = "1".equals(p.param("inner"));
                int page = Math.max(1, (int) parseLong(p.param("page")));
                int size = Math.max(1, (int) parseLong(p.param("size")));
                List<State.Version> shown = new ArrayList<>();
                for (State.Version v : state.versions) {
                    if (inner || !v.inner) shown.add(v);
                }
                shown.sort((a, b) -> Integer.compare(b.versionCode, a.versionCode));
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(shown.size(), page * size); i++) {
                    State.Version v = shown.get(i);
                    list.add(map("version_code", v.versionCode, "version_name", v.versionName, "url", v.url,
                            "content", v.content, "force", v.force));
                }
                return res(200, "ok", list);
            }
            case "/saas/bbCheck":
                return res(200, "ok", map("flag", state.bbAccounts.contains(p.param("account"))));
            case "/saas/versionStatus":
                return res(200, "ok", map("is_under_review", state.review.underReview, "appid", state.review.appId));
            default:
                return res(404, "unknown path " + path, null);
        }
    }

    /** The tenant's server info: every service address is this server. */
    private Map<String, Object> serverInfo(State.Tenant t) {
        String shortAddr = baseUrl() + "/short";
        return map(
                "resource_config", map("storage_provider", t.storageProvider, "company_name", t.companyName),
                "features", map("is_support_10k", t.support10k),
                "addresses", map("short_array_address", List.of(shortAddr), "short_addr", shortAddr),
                "base_info", map("offline", baseUrl() + "/offline", "socket", wsUrl() + "/im",
                        "long_service", wsUrl() + "/long", "home", baseUrl() + "/web"));
    }

    // ---- the REST gateway (short address) ----

    private void rest(Req req, String path) throws IOException {
        Object answer;
        switch (path) {
            case "user/login": {
                String name = req.param("account").isEmpty() ? req.param("phone") : req.param("account");
                State.User u = state.userByName(name);
                if (u == null || u.password.isEmpty() || !u.password.equals(req.param("password"))) {
                    answer = res(400, "wrong account or password", null);
                } else {
                    state.signIn(u);
                    Map<String, Object> data = userInfo(u);
                    data.put("token", u.token);
                    answer = res(200, "ok", data);
                }
                break;
            }
            case "user/userinfo": {
                State.User u = state.userByToken(req.token());
                answer = u == null ? res(10919, "token expired", null) : res(200, "ok", userInfo(u));
                break;
            }
            case "user/userinfo/update": {
                State.User u = state.userByToken(req.token());
                if (u == null) {
                    answer = res(10919, "token expired", null);
                    break;
                }
                Map<String, String> p = req.params;
                if (p.get("nickname") != null) u.nickname = p.get("nickname");
                if (p.get("userIcon") != null) u.avatar = p.get("userIcon");
                if (p.get("signature") != null) u.signature = p.get("signature");
                if (p.get("gender") != null) u.gender = (int) parseLong(p.get("gender"));
                if (p.get("birthday") != null) u.birthday = p.get("birthday");
                if (p.get("password") != null) u.password = p.get("password");
                answer = res(200, "ok", map("nickname", u.nickname, "userIcon", u.avatar, "signature", u.signature,
                        "gender", u.gender, "birthday", u.birthday));
                break;
            }
            case "system_func/get":
                answer = res(200, "ok", map("funcs", state.systemFuncs));
                break;
            case "index/sensitive":
                answer = res(200, "ok", keywordFile("sensitive_words"));
                break;
            case "index/sensitive_url":
                answer = res(200, "ok", keywordFile("sensitive_urls"));
                break;
            case "index/sensitive_chat":
                answer = res(200, "ok", List.of(keywordFile("chat_words")));
                break;
            case "index/moment_sensitive":
                answer = res(200, "ok", List.of(keywordFile("moment_words")));
                break;
            default:
                answer = new ImRest(state).rest(path, req.params, req.token());
                if (answer == null) answer = new Stickers(state).rest(path, req.params, req.token());
                if (answer == null) answer = Promo.rest(state, path, req.params, req.token());
                if (answer == null) answer = ImScreens.rest(state, "/short/" + path, req.params, req.token());
                if (answer == null) answer = Voicecalls.rest(state, path, req.params, req.token());
                if (answer == null) answer = OpenPlatform.rest(state, path, req.params, req.token());
                if (answer != null) break;
                answer = new UploadSts(state, baseUrl()).rest(path, req.params, req.token());
                if (answer != null) break;
                send(req.ex, 404, "application/json", GSON.toJson(res(404, "unknown path /short/" + path, null)));
                return;
        }
        send(req.ex, 200, "application/json", GSON.toJson(answer));
    }

    /** The user as the app's BeanUserInfo reads it. */
    private static Map<String, Object> userInfo(State.User u) {
        return map("id", u.id, "nickname", u.nickname, "mail", "",
                "login_account", u.phone.isEmpty() ? u.account : u.phone, "cellphone", u.phone,
                "status", 0, "gender", u.gender, "userIcon", u.avatar, "signature", u.signature,
                "account", u.account, "birthday", u.birthday, "register", u.register,
                "isPwd", !u.password.isEmpty(), "vip", u.vip, "vip_expire_time", u.vipExpireTime,
                "private_password", u.privatePassword.isEmpty() ? "" : "******", "role", map("privilege", u.privilege));
    }

    /** A keyword file's address and version (it changes with the words). */
    private Map<String, Object> keywordFile(String key) {
        List<String> words = state.keywords.getOrDefault(key, List.of());
        return map("url", baseUrl() + "/files/" + key + ".txt", "key", key, "version", words.hashCode() & 0xffffffffL);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The contents of the user's favourites, oldest first (ImScreens). */
    public List<String> favorites(long userId) {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            for (ImScreens.Favorite f : state.favorites) if (f.owner == userId) list.add(f.content);
            return list;
        }
    }

    /** The ids on the user's black list (ImScreens). */
    public List<Long> blacks(long userId) {
        synchronized (state) {
            State.User u = ImScreens.user(state, userId);
            return u == null ? List.of() : new ArrayList<>(u.blacks);
        }
    }

    /** The group's album uploads, oldest first, each "content:photos" (ImScreens). */
    public List<String> groupAlbums(long groupId) {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            for (ImScreens.GroupAlbum a : state.groupAlbums) if (a.groupId == groupId) list.add(a.content + ":" + a.images.size());
            return list;
        }
    }

    /** The friends in the user's secret conversations (ImScreens). */
    public List<Long> privates(long userId) {
        synchronized (state) {
            State.User u = ImScreens.user(state, userId);
            return u == null ? List.of() : new ArrayList<>(u.privates);
        }
    }

    /** A web client waiting to be signed in: the address its QR code holds (ImScreens). */
    public String webLoginQr() {
        synchronized (state) {
            ImScreens.WebLogin w = new ImScreens.WebLogin();
            w.code = "w" + (state.webLogins.size() + 1);
            w.nonce = java.util.UUID.randomUUID().toString();
            state.webLogins.add(w);
            return baseUrl() + "/api/okweb/link?code=" + w.code;
        }
    }

    /** The web client's state (0 waiting, 1 signed in, 2 refused, 3 signed out) and who answered, "status:user". */
    public String webLogin(String qr) {
        synchronized (state) {
            ImScreens.WebLogin w = ImScreens.webLogin(state, qr.substring(qr.indexOf("code=") + 5));
            return w == null ? null : w.status + ":" + w.user;
        }
    }

    /** The group's name and its members' nicknames in it, "name|id:remark,..." (ImScreens). */
    public String group(long id) {
        synchronized (state) {
            State.Group g = new ImRest(state).group(id);
            if (g == null) return null;
            StringJoiner members = new StringJoiner(",");
            for (State.GroupMember m : g.members) members.add(m.userId + ":" + m.remark);
            return g.name + "|" + members;
        }
    }
}
