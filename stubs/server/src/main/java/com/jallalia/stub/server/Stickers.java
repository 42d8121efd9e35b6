package com.jallalia.stub.server;

import static com.jallalia.stub.server.StubServer.map;
import static com.jallalia.stub.server.StubServer.res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sticker service on the short address: the hot stickers (the state's stickers, most used
 * first) and the tag search, 20 a page from offset; and each user's custom stickers, kept in the
 * state: list, add (no picture twice by its MD5, at most 300), move to top and remove. Callers lock
 * on the state around a call.
 */
final class Stickers {
    static final int PAGE = 20;
    static final int MAX_CUSTOM = 300;

    /** A sticker of the service: its picture, its tags and how often it was used. */
    static final class Sticker {
        String id = "";
        String url = "";
        List<String> tags = new ArrayList<>();
        long uses;
    }

    /** A user's custom sticker. */
    static final class Custom {
        long id;
        String url = "";
        String urlMd5 = "";
        int width;
        int height;
        long createTime;
    }

    private final State state;

    Stickers(State state) {
        this.state = state;
    }

    /** A /short/ path of the sticker service: the answer, or null for a path it does not serve. */
    Map<String, Object> rest(String path, Map<String, String> p, String token) {
        switch (path) {
            case "sticker/shimo/hot": {
                List<Sticker> hot = new ArrayList<>(state.stickers);
                hot.sort(Comparator.comparingLong((Sticker s) -> s.uses).reversed());
                return res(200, "ok", page(hot, p.get("offset")));
            }
            case "sticker/shimo/search": {
                String tag = p.getOrDefault("tag", "").toLowerCase(Locale.ROOT);
                List<Sticker> found = new ArrayList<>();
                for (Sticker s : state.stickers) {
                    for (String t : s.tags) {
                        if (!tag.isEmpty() && t.toLowerCase(Locale.ROOT).contains(tag)) {
                            found.add(s);
                            break;
                        }
                    }
                }
                return res(200, "ok", page(found, p.get("offset")));
            }
            case "emoji/list":
            case "emoji/add":
            case "emoji/up":
            case "emoji/rem":
                break;
            default:
                return null;
        }
        State.User me = state.userByToken(token);
        if (me == null) return res(10919, "token expired", null);
        List<Custom> mine = state.customStickers.computeIfAbsent(me.id, k -> new ArrayList<>());
        switch (path) {
            case "emoji/list":
                return res(200, "ok", beans(mine));
            case "emoji/add": {
                String url = p.getOrDefault("url", "");
                String md5 = p.getOrDefault("url_md5", "");
                if (url.isEmpty() || md5.isEmpty()) return res(400, "url and url_md5 are needed", null);
                for (Custom c : mine) {
                    if (c.urlMd5.equalsIgnoreCase(md5)) return res(400, "this sticker is already added", null);
                }
                if (mine.size() >= MAX_CUSTOM) return res(400, "at most " + MAX_CUSTOM + " stickers", null);
                Custom c = new Custom();
                c.id = ++state.lastCustomStickerId;
                c.url = url;
                c.urlMd5 = md5;
                c.width = (int) parseLong(p.get("width"));
                c.height = (int) parseLong(p.get("height"));
                c.createTime = System.currentTimeMillis();
                mine.add(0, c);
                return res(200, "ok", bean(c, 0));
            }
            case "emoji/up": {
                // the named stickers go to the top, in the order named
                List<Custom> top = new ArrayList<>();
                for (String id : ids(p.get("ids"))) {
                    for (Custom c : mine) {
                        if (String.valueOf(c.id).equals(id) && !top.contains(c)) top.add(c);
                    }
                }
                mine.removeAll(top);
                mine.addAll(0, top);
                return res(200, "ok", beans(mine));
            }
            default: {
                List<String> ids = ids(p.get("ids"));
                mine.removeIf(c -> ids.contains(String.valueOf(c.id)));
                return res(200, "ok", beans(mine));
            }
        }
    }

    private static List<Object> page(List<Sticker> list, String offset) {
        int from = (int) Math.min(Math.max(0, parseLong(offset)), list.size());
        List<Object> page = new ArrayList<>();
        for (Sticker s : list.subList(from, Math.min(list.size(), from + PAGE))) {
            page.add(map("id", s.id, "url", s.url));
        }
        return page;
    }

    /** The user's stickers as the app's EmojiBean reads them, sort being the place in the list. */
    private static List<Object> beans(List<Custom> list) {
        List<Object> beans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) beans.add(bean(list.get(i), i));
        return beans;
    }

    private static Map<String, Object> bean(Custom c, int sort) {
        return map("sort", sort, "id", c.id, "url", c.url, "url_md5", c.urlMd5, "width", c.width,
                "height", c.height, "create_time", String.valueOf(c.createTime));
    }

    private static List<String> ids(String raw) {
        List<String> ids = new ArrayList<>();
        if (raw == null) return ids;
        for (String id : raw.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
