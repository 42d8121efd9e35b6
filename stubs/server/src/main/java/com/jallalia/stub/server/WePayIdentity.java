package com.jallalia.stub.server;

import com.google.gson.JsonObject;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the pay SDK wallet server's identity checks (POST /wepay/PATH, as WePay): the card
 * reader, ocr/upload {side (1 ID card photo side, 2 its national emblem side, 3 and 4 a bank card),
 * image (base64 JPEG)}, keeps the photo and reads no text from it: it answers {fileId} and an empty
 * cardNo; identity/id_card/upload {portraitFileId, nationalEmblemFileId} keeps the two sides of the
 * owner's ID card (the real-name record then shows them uploaded); identity/person/auth {facePhoto}
 * compares the face with the owner's, and with none on record it is not recognised.
 */
final class WePayIdentity {
    /** A photo the card reader kept. */
    static final class Photo {
        String id = "";
        String walletId = "";
        int side;
        int bytes;
    }

    /** A wallet's ID card photos. */
    static final class Identity {
        String portraitFileId = "";
        String nationalEmblemFileId = "";
    }

    private WePayIdentity() {
    }

    /** The answer to PATH for the wallet of token; null for a path not of the identity checks. */
    static Map<String, Object> http(State state, WePay.Token token, String path, JsonObject req) {
        String walletId = token.walletId;
        Identity identity = state.wepayIdentity.computeIfAbsent(walletId, k -> new Identity());
        switch (path) {
            case "ocr/upload": {
                int side = req.has("side") ? req.get("side").getAsInt() : 0;
                byte[] image;
                try {
                    image = Base64.getDecoder().decode(string(req, "image"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (side < 1 || side > 4 || image.length == 0) return StubServer.res(400, "no card photo", null);
                Photo p = new Photo();
                p.id = UUID.randomUUID().toString().replace("-", "");
                p.walletId = walletId;
                p.side = side;
                p.bytes = image.length;
                state.wepayPhotos.add(p);
                JsonObject o = new JsonObject();
                o.addProperty("fileId", p.id);
                o.addProperty("cardNo", "");
                return StubServer.res(200, "ok", o);
            }
            case "identity/id_card/upload": {
                String portrait = string(req, "portraitFileId"), emblem = string(req, "nationalEmblemFileId");
                if (!photo(state, walletId, portrait, 1) || !photo(state, walletId, emblem, 2)) {
                    return StubServer.res(400, "take photos of both sides of the ID card", null);
                }
                identity.portraitFileId = portrait;
                identity.nationalEmblemFileId = emblem;
                return StubServer.res(200, "ok", new JsonObject());
            }
            case "identity/person/auth":
                // the face is compared with the owner's; none is on record here
                return StubServer.res(400, "the face was not recognised", null);
            default:
                return null;
        }
    }

    /** The ID card photos of the wallet as the real-name record shows them: "已上传" (uploaded) or none. */
    static String idCardPicStatus(State state, String walletId) {
        Identity identity = state.wepayIdentity.get(walletId);
        return identity != null && !identity.portraitFileId.isEmpty() ? "已上传" : "";
    }

    /** The phone of the user, masked (138****0007). */
    static String mobileDesc(State state, long userId) {
        State.User u = ImScreens.user(state, userId);
        String phone = u == null || u.phone == null ? "" : u.phone;
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static boolean photo(State state, String walletId, String id, int side) {
        for (Photo p : state.wepayPhotos) {
            if (p.id.equals(id) && p.walletId.equals(walletId) && p.side == side) return true;
        }
        return false;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
