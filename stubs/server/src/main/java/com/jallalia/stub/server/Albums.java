/*
 * Serves the album calls out of the shared State. socket picks a case by method name and reads its
 * parameters through num and str, which give 0 and an empty string for a missing or JSON-null key;
 * bad input is refused by throwing LongSocket.Refused with a code. album matches on both id and
 * owner, so another user's album id gives 404. Listings slice their sorted list with page(list,
 * p), where pages count from 1 and hold 20 rows when size is absent, and the album and file lists
 * wrap that slice with its current_page. smsCode reads the code last sent without going through a
 * socket call.
 */
package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The encrypted album's long-socket methods, each for the signed-in user: "/album/info", "/album/list"
 * {page, size}, "/album/add" {name}, "/album/update" {id, name}, "/album/delete" {id}, the files of
 * an album "/album/item/list" {page, size, album_id}, "/album/item/add" (an uploaded file: album_id,
 * type 100 picture | 200 video, src, cover_src, size, width, height, video_len, is_first: it becomes
 * the album's cover), "/album/item/move" {from, to, ids}, "/album/item/delete" {album_id, ids}; the
 * SMS code that resets the album password, "/album/sms/send" (a new 4-digit code for the user's
 * phone; code 2333 while one sent in the last 60 s stands; 809 for a user without phone) and
 * "/album/sms/check" {code} (400 unless it is the code sent, which is then used up); and
 * "/album/moment/media" {page, size}, the pictures and videos of the user's moments (state
 * moment_media by user id), newest first. The public album (id 1) holds each user's own files.
 * Albums and files are kept in the state; callers lock on it around a call.
 */
final class Albums {
    static final long PUBLIC_ALBUM_ID = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Album {
        long id;
        long owner;
        String name = "";
        String cover = "";
        long createdAt;
    }

    static final class AlbumFile {
        long id;
        long owner;
        long albumId;
        int type;
        String src = "";
        String coverSrc = "";
        long size;
        int width;
        int height;
        long videoLen;
        long uploadAt;
    }

    static final class SmsCode {
        String code = "";
        long sentAt;
    }

    static final class MomentMedia {
        long id;
        int type = 1;
        String url = "";
        String meta;
        long createTime;
    }

    private final State state;

    Albums(State state) {
        this.state = state;
    }

    /** The data of an album method, or null for a method it does not serve. */
    JsonElement socket(String method, JsonObject p, long user) {
        switch (method) {
            case "/album/info": {
                JsonObject counts = new JsonObject();
                counts.addProperty("album_num", albums(user).size());
                counts.addProperty("total_item_num", state.albumFiles.stream()
                        .filter(f -> f.owner == user && f.albumId != PUBLIC_ALBUM_ID).count());
                JsonObject data = new JsonObject();
                data.add("private_i", counts);
                return data;
            }
            case "/album/list": {
                List<Album> list = albums(user);
                list.sort(Comparator.comparingLong(this::lastUpload).reversed());
                JsonArray items = new JsonArray();
                for (Album a : page(list, p)) items.add(row(a));
                return page(p, items);
            }
            case "/album/add": {
                String name = str(p, "name").trim();
                if (name.isEmpty()) throw new LongSocket.Refused(400, "name is empty");
                Album a = new Album();
                a.id = ++state.lastAlbumId;
                a.owner = user;
                a.name = name;
                a.createdAt = System.currentTimeMillis();
                state.albums.add(a);
                return row(a);
            }
            case "/album/update": {
                Album a = album(user, num(p, "id"));
                String name = str(p, "name").trim();
                if (name.isEmpty()) throw new LongSocket.Refused(400, "name is empty");
                a.name = name;
                return bean(a);
            }
            case "/album/delete": {
                Album a = album(user, num(p, "id"));
                state.albums.remove(a);
                state.albumFiles.removeIf(f -> f.albumId == a.id);
                return new JsonObject();
            }
            case "/album/item/list": {
                long albumId = num(p, "album_id");
                if (albumId != PUBLIC_ALBUM_ID) album(user, albumId);
                List<AlbumFile> list = files(user, albumId);
                list.sort(Comparator.comparingLong((AlbumFile f) -> f.uploadAt).reversed());
                JsonArray items = new JsonArray();
                for (AlbumFile f : page(list, p)) items.add(State.GSON.toJsonTree(f));
                return page(p, items);
            }
            case "/album/item/add": {
                long albumId = num(p, "album_id");
                Album a = albumId == PUBLIC_ALBUM_ID ? null : album(user, albumId);
                AlbumFile f = new AlbumFile();
                f.id = ++state.lastAlbumFileId;
                f.owner = user;
                f.albumId = albumId;
                f.type = (int) num(p, "type");
                if (f.type != 100 && f.type != 200) throw new LongSocket.Refused(400, "unknown file type " + f.type);
                f.src = str(p, "src");
                if (f.src.isEmpty()) throw new LongSocket.Refused(400, "no file");
                f.coverSrc = str(p, "cover_src");
                f.size = num(p, "size");
                f.width = (int) num(p, "width");
                f.height = (int) num(p, "height");
                f.videoLen = num(p, "video_len");
                // a file uploaded twice in the same millisecond still sorts after the one before
                f.uploadAt = Math.max(System.currentTimeMillis(), state.albumFiles.stream()
                        .mapToLong(x -> x.uploadAt + 1).max().orElse(0));
                state.albumFiles.add(f);
                if (a != null && (a.cover.isEmpty() || p.has("is_first") && p.get("is_first").getAsBoolean())) {
                    a.cover = f.type == 100 ? f.src : f.coverSrc;
                }
                return State.GSON.toJsonTree(f);
            }
            case "/album/item/move": {
                album(user, num(p, "from"));
                long to = num(p, "to");
                album(user, to);
                List<Long> ids = ids(p);
                for (AlbumFile f : state.albumFiles) {
                    if (f.owner == user && ids.contains(f.id)) f.albumId = to;
                }
                return new JsonObject();
            }
            case "/album/item/delete": {
                long albumId = num(p, "album_id");
                List<Long> ids = ids(p);
                state.albumFiles.removeIf(f -> f.owner == user && f.albumId == albumId && ids.contains(f.id));
                return new JsonObject();
            }
            case "/album/sms/send": {
                State.User u = user(user);
                if (u == null || u.phone == null || u.phone.isEmpty()) throw new LongSocket.Refused(809, "no phone number");
                SmsCode sent = state.albumSmsCodes.get(user);
                long now = System.currentTimeMillis();
                if (sent != null && now - sent.sentAt < 60_000) throw new LongSocket.Refused(2333, "code already sent");
                SmsCode code = new SmsCode();
                code.code = String.format("%04d", RANDOM.nextInt(10_000));
                code.sentAt = now;
                state.albumSmsCodes.put(user, code);
                return new JsonObject();
            }
            case "/album/sms/check": {
                SmsCode sent = state.albumSmsCodes.get(user);
                if (sent == null || !sent.code.equals(str(p, "code"))) throw new LongSocket.Refused(400, "wrong code");
                state.albumSmsCodes.remove(user);
                return new JsonObject();
            }
            case "/album/moment/media": {
                List<MomentMedia> list = new ArrayList<>(state.momentMedia.getOrDefault(user, List.of()));
                list.sort(Comparator.comparingLong((MomentMedia m) -> m.createTime).reversed());
                JsonArray items = new JsonArray();
                for (MomentMedia m : page(list, p)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.id);
                    o.addProperty("type", m.type);
                    o.addProperty("url", m.url);
                    o.addProperty("meta", m.meta);
                    o.addProperty("createTime", m.createTime);
                    items.add(o);
                }
                return items;
            }
            default:
                return null;
        }
    }

    private List<Album> albums(long user) {
        List<Album> list = new ArrayList<>();
        for (Album a : state.albums) if (a.owner == user) list.add(a);
        return list;
    }

    private List<AlbumFile> files(long user, long albumId) {
        List<AlbumFile> list = new ArrayList<>();
        for (AlbumFile f : state.albumFiles) if (f.owner == user && f.albumId == albumId) list.add(f);
        return list;
    }

    private Album album(long user, long id) {
        for (Album a : state.albums) if (a.id == id && a.owner == user) return a;
        throw new LongSocket.Refused(404, "no such album");
    }

    private State.User user(long id) {
        for (State.User u : state.users) if (u.id == id) return u;
        return null;
    }

    private long lastUpload(Album a) {
        return files(a.owner, a.id).stream().mapToLong(f -> f.uploadAt).max().orElse(a.createdAt);
    }

    private JsonObject bean(Album a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("type", 0);
        o.addProperty("size", files(a.owner, a.id).size());
        o.addProperty("update_at", lastUpload(a));
        return o;
    }

    private JsonObject row(Album a) {
        JsonObject o = new JsonObject();
        o.add("album", bean(a));
        o.addProperty("cover", a.cover);
        o.addProperty("upload_at", lastUpload(a));
        o.addProperty("is_share", 0);
        o.addProperty("is_default", 0);
        return o;
    }

    private static <T> List<T> page(List<T> list, JsonObject p) {
        int page = (int) Math.max(1, num(p, "page"));
        int size = (int) (p.has("size") ? num(p, "size") : 20);
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonObject page(JsonObject p, JsonArray items) {
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", Math.max(1, num(p, "page")));
        JsonObject data = new JsonObject();
        data.add("meta", meta);
        data.add("items", items);
        return data;
    }

    private static List<Long> ids(JsonObject p) {
        List<Long> ids = new ArrayList<>();
        if (p.has("ids")) for (JsonElement e : p.getAsJsonArray("ids")) ids.add(e.getAsLong());
        return ids;
    }

    private static long num(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    /** The SMS code last sent to the user, or null. */
    static String smsCode(State state, long user) {
        SmsCode code = state.albumSmsCodes.get(user);
        return code == null ? null : code.code;
    }
}
