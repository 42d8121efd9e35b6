package com.jallalia.stub.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's paid call minutes: REST "pay/av/list" (the packages on sale, state av_menu
 * [{id, av_len, price}], as {list}), "pay/av/recharge" (buying one with WeChat Pay is billing: code 402,
 * unpaid, nothing changes), "av/bills" (the call-minute packages the user
 * bought, state av_bills {user id: [{av_len, finished_time}]}) and "av/records" (the user's calls,
 * state av_records {user id: [{recv_id, t, call_time, call_duration}]}), each newest first, by
 * page (from 1) and size. Null for a path it does not serve.
 */
final class Voicecalls {

    private Voicecalls() {
    }

    static Map<String, Object> rest(State state, String path, Map<String, String> p, String token) {
        if (!path.equals("av/bills") && !path.equals("av/records") && !path.startsWith("pay/av/")) return null;
        State.User me = state.userByToken(token);
        if (me == null) return StubServer.res(10919, "token expired", null);
        if (path.equals("pay/av/list")) return StubServer.res(200, "ok", Map.of("list", state.avMenu));
        if (path.equals("pay/av/recharge")) return StubServer.res(Wallet.UNPAID, "unpaid: payments are not available", null);
        boolean bills = path.equals("av/bills");
        List<JsonObject> all = new ArrayList<>((bills ? state.avBills : state.avRecords).getOrDefault(me.id, List.of()));
        String time = bills ? "finished_time" : "call_time";
        all.sort(Comparator.comparing((JsonObject o) -> o.get(time).getAsString()).reversed());
        int page = Math.max(1, (int) num(p.get("page")));
        int size = Math.max(1, (int) num(p.get("size")));
        int from = Math.min(all.size(), (page - 1) * size);
        return StubServer.res(200, "ok", all.subList(from, Math.min(all.size(), from + size)));
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
