package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * The customer-service account's long-socket method (LongSocket), answered from the state's
 * auto replies (cs_auto_replies): "/official/service/auto_reply_key" {key} answers 200 with the
 * first reply whose keyword the question contains (ignoring case), data {title, content}, or
 * 202 when none does. On op 252 the data is the Base64 text of its JSON, as LongSocket gives it.
 */
final class CustomerService {

    static final String AUTO_REPLY_KEY = "/official/service/auto_reply_key";

    /** One auto reply: the keyword that calls it up, and its title and text. */
    static final class AutoReply {
        String keyword = "";
        String title = "";
        String content = "";
    }

    private CustomerService() {
    }

    static boolean serves(String method) {
        return AUTO_REPLY_KEY.equals(method);
    }

    /** Fills answer's code, msg and data for the request. */
    static void answer(State state, int op, JsonObject param, JsonObject answer) {
        JsonElement keyElement = param.get("key");
        String key = keyElement == null || keyElement.isJsonNull() || !keyElement.isJsonPrimitive()
                ? "" : keyElement.getAsString().trim().toLowerCase(Locale.ROOT);
        AutoReply found = null;
        for (AutoReply r : state.csAutoReplies) {
            if (!key.isEmpty() && !r.keyword.isEmpty() && key.contains(r.keyword.toLowerCase(Locale.ROOT))) {
                found = r;
                break;
            }
        }
        if (found == null) {
            answer.addProperty("code", 202);
            answer.addProperty("msg", "no auto reply");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", found.title);
        data.addProperty("content", found.content);
        answer.add("data", op != 252 ? data : new JsonPrimitive(
                Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8))));
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
    }
}
