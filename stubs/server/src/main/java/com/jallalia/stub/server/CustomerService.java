package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The customer-service account's long-socket methods (LongSocket), answered from the state's
 * auto replies (cs_auto_replies) and its conversations (csMessages):
 * "/official/service/auto_reply_key" {key} keeps the first reply whose keyword the question
 * contains (ignoring case) as the service's message to the user, pushes it on the user's IM
 * connections and answers it, data {title, content}; 203 when the question is the agent keyword
 * (the user is put through to an agent), 202 when no reply fits. "/question/auto" answers the
 * replies [{title, content}]. "/customer/send" {msg, contentType, customerNum} keeps the user's
 * message for the agent customerNum (0: whoever answers). agentSay keeps an agent's text to a
 * user and pushes it. Callers lock on the state around a call.
 */
final class CustomerService {

    static final String AUTO_REPLY_KEY = "/official/service/auto_reply_key";
    /** The conversation the app keeps the customer service in, and its type. */
    static final long SERVICE_ID = 10001;
    static final int TYPE_CUSTOMER_SERVICE = 10086;
    /** The question that asks for an agent. */
    static final String AGENT_KEYWORD = "人工客服";
    /** The stand-in's one agent. */
    static final long AGENT_ID = 20001;
    /** The app's IMElemType values of a text and of a keyword auto reply. */
    static final int TEXT = 1021;
    static final int AUTO_REPLY = 1008611;

    /** One auto reply: the keyword that calls it up, and its title and text. */
    static final class AutoReply {
        String keyword = "";
        String title = "";
        String content = "";
    }

    /** One message of a user's customer-service conversation: from the user, the service or an agent. */
    static final class Message {
        long id;
        long user;
        long from;
        /** The agent it is for, for a user's message (0: whoever answers). */
        long agent;
        int contentType;
        String content = "";
        long date;
    }

    private CustomerService() {
    }

    /** The data of the customer-service method, or null for a method it does not serve. */
    static JsonElement socket(State state, ImSocket im, String method, JsonObject param, long user) {
        switch (method) {
            case AUTO_REPLY_KEY: {
                String key = text(param, "key").trim().toLowerCase(Locale.ROOT);
                if (key.equals(AGENT_KEYWORD)) throw new LongSocket.Refused(203, "put through to an agent");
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
                push(im, keep(state, user, SERVICE_ID, 0, AUTO_REPLY, data.toString()));
                return data;
            }
            case "/question/auto": {
                JsonArray list = new JsonArray();
                for (AutoReply r : state.csAutoReplies) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("title", r.title);
                    reply.addProperty("content", r.content);
                    list.add(reply);
                }
                return list;
            }
            case "/customer/send": {
                JsonElement agent = param.get("customerNum");
                JsonElement type = param.get("contentType");
                String msg = text(param, "msg");
                if (!msg.isEmpty()) {
                    keep(state, user, user, agent == null || agent.isJsonNull() ? 0 : agent.getAsLong(),
                            type == null || type.isJsonNull() ? TEXT : type.getAsInt(), msg);
                }
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    /** The agent's text to user: kept and pushed as a text message of the conversation. */
    static void agentSay(State state, ImSocket im, long user, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("content", text);
        push(im, keep(state, user, AGENT_ID, 0, TEXT, body.toString()));
    }

    /** The bodies of what user sent to the agents, oldest first. */
    static List<String> fromUser(State state, long user) {
        List<String> list = new ArrayList<>();
        for (Message m : state.csMessages) {
            if (m.user == user && m.from == user) list.add(m.content);
        }
        return list;
    }

    private static Message keep(State state, long user, long from, long agent, int contentType, String content) {
        Message last = state.csMessages.isEmpty() ? null : state.csMessages.get(state.csMessages.size() - 1);
        Message m = new Message();
        m.id = last == null ? 1 : last.id + 1;
        m.user = user;
        m.from = from;
        m.agent = agent;
        m.contentType = contentType;
        m.content = content;
        m.date = Math.max(System.currentTimeMillis(), last == null ? 0 : last.date + 1);
        state.csMessages.add(m);
        return m;
    }

    /** m as the IM websocket delivers it to its user: in the conversation SERVICE_ID, sent by its author. */
    private static void push(ImSocket im, Message m) {
        JsonObject data = new JsonObject();
        data.addProperty("type", m.contentType);
        data.addProperty("msg", m.content);
        data.addProperty("msgId", m.id);
        JsonObject body = new JsonObject();
        body.addProperty("id", String.valueOf(SERVICE_ID));
        body.addProperty("msgType", TYPE_CUSTOMER_SERVICE);
        body.addProperty("sendId", m.from);
        body.addProperty("date", m.date);
        body.add("data", data);
        im.push(m.user, body);
    }

    private static String text(JsonObject param, String name) {
        JsonElement e = param.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
