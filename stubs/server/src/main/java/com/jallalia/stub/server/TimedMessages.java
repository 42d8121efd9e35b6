package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the server's group timed messages: the long-socket methods of the app's
 * TimedMessageApi. "/group/timed/list" {group_id}: the group's timed messages {task_id, group_id,
 * sender_id, send_time (ms), message {contentType, msg}}, the next to go out first;
 * "/group/timed/save" {group_id, task_id, send_time, message} sets one (task_id 0 adds one of the
 * user, else that one changes: 404 when there is none), 400 when send_time has passed or the
 * message's content is empty; "/group/timed/delete" {group_id, task_ids}. Only the owner or its
 * sender changes or deletes one (403). 609 when there is no such group, 403 for one not in it.
 * Nothing is sent when the time comes.
 */
final class TimedMessages {

    /** One timed message of a group. */
    static final class Task {
        long taskId;
        long groupId;
        long senderId;
        long sendTime;
        JsonObject message = new JsonObject();

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("task_id", taskId);
            o.addProperty("group_id", groupId);
            o.addProperty("sender_id", senderId);
            o.addProperty("send_time", sendTime);
            o.add("message", message);
            return o;
        }
    }

    private TimedMessages() {
    }

    /** The data of a method, or null for a method it does not serve. */
    static JsonElement socket(State state, String method, JsonObject param, long userId) {
        if (!method.startsWith("/group/timed/")) return null;
        State.Group g = new ImRest(state).group(ImScreens.num(param, "group_id"));
        if (g == null) throw new LongSocket.Refused(609, "group dismissed");
        if (ImRest.member(g, userId) == null) throw new LongSocket.Refused(403, "not in the group");
        switch (method) {
            case "/group/timed/list": {
                JsonArray list = new JsonArray();
                state.timedMessages.stream().filter(t -> t.groupId == g.id)
                        .sorted(Comparator.comparingLong(t -> t.sendTime)).forEach(t -> list.add(t.json()));
                return list;
            }
            case "/group/timed/save": {
                long time = ImScreens.num(param, "send_time");
                if (time <= System.currentTimeMillis()) throw new LongSocket.Refused(400, "the time has passed");
                JsonObject message = param.has("message") && param.get("message").isJsonObject()
                        ? param.getAsJsonObject("message") : new JsonObject();
                String content;
                try {
                    content = ImScreens.str(JsonParser.parseString(ImScreens.str(message, "msg")).getAsJsonObject(), "content");
                } catch (RuntimeException e) {
                    content = "";
                }
                if (content.isBlank()) throw new LongSocket.Refused(400, "the message is empty");
                long id = ImScreens.num(param, "task_id");
                Task t;
                if (id == 0) {
                    t = new Task();
                    t.taskId = state.timedMessages.stream().mapToLong(x -> x.taskId).max().orElse(0) + 1;
                    t.groupId = g.id;
                    t.senderId = userId;
                    state.timedMessages.add(t);
                } else {
                    t = mine(state, g, id, userId);
                }
                t.sendTime = time;
                t.message = message;
                JsonObject o = new JsonObject();
                o.addProperty("task_id", t.taskId);
                return o;
            }
            case "/group/timed/delete": {
                List<Task> tasks = new ArrayList<>();
                for (JsonElement e : param.getAsJsonArray("task_ids")) tasks.add(mine(state, g, e.getAsLong(), userId));
                state.timedMessages.removeAll(tasks);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    /** The group's timed message id, which userId may change: the owner any, others their own. */
    private static Task mine(State state, State.Group g, long id, long userId) {
        for (Task t : state.timedMessages) {
            if (t.taskId != id || t.groupId != g.id) continue;
            if (g.owner != userId && t.senderId != userId) throw new LongSocket.Refused(403, "not your timed message");
            return t;
        }
        throw new LongSocket.Refused(404, "no such timed message");
    }
}
