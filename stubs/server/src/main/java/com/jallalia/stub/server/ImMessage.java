package com.jallalia.stub.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message the IM websocket took in (ImSocket): from a user to a friend (type 11) or a group
 * (type 13), kept in State.messages, oldest first. offline names the receivers that had no open
 * IM connection when it came, the ones the offline pull is for.
 */
final class ImMessage {
    /** The server id, 1 up. */
    long id;
    long from;
    /** The friend's id, or the group's. */
    long to;
    /** The conversation type: 11 single, 13 group. */
    int type;
    /** The app's IMElemType value, e.g. 1021 text. */
    int contentType;
    /** The body: the text, or a payload as JSON text. */
    String content = "";
    int bubbleId;
    /** Burn after reading, in seconds; 0 off. */
    int destroy;
    /** The server's time when it came, in milliseconds. */
    long date;
    List<Long> offline = new ArrayList<>();

    /**
     * The message as the IM websocket delivers it to receiver: id is the chat as the receiver
     * sees it (the sender in a single chat, the group in a group), sendId the sender, data the
     * body {type, msg, bubbleId, destroy, msgId}.
     */
    JsonObject toJson(long receiver) {
        JsonObject data = new JsonObject();
        data.addProperty("type", contentType);
        data.addProperty("msg", content);
        data.addProperty("bubbleId", bubbleId);
        data.addProperty("destroy", destroy);
        data.addProperty("msgId", id);
        JsonObject body = new JsonObject();
        body.addProperty("id", String.valueOf(type == ImSocket.TYPE_SINGLE && to == receiver ? from : to));
        body.addProperty("msgType", type);
        body.addProperty("sendId", from);
        body.addProperty("date", date);
        body.add("data", data);
        return body;
    }
}
