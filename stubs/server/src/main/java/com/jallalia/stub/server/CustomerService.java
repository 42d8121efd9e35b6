package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Locale;

/**
 * The customer-service account's long-socket method (LongSocket), answered from the state's
 * auto replies (cs_auto_replies): "/official/service/auto_reply_key" {key} answers 200 with the
 * first reply whose keyword the question contains (ignoring case), data {title, content}, or
 * 202 when none does. Callers lock on the state around a call.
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

    /** The data of the customer-service method, or null for a method it does not serve. */
    static JsonElement socket(State state, String method, JsonObject param) {
        if (!AUTO_REPLY_KEY.equals(method)) return null;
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
        if (found == null) throw new LongSocket.Refused(202, "no auto reply");
        JsonObject data = new JsonObject();
        data.addProperty("title", found.title);
        data.addProperty("content", found.content);
        return data;
    }
}
