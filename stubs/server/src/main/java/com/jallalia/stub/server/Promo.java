package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coins, ads and the analysis reports. REST (short address): "user/coin" the balance
 * {currentCoin}; "user/deductCoin" {coin, t} charges coin coins for the prayer kind t (400 when
 * the balance is short) and keeps the record; "user/coinRecord" {page, size} the records, newest
 * first; "ad/switch" the ad switches (state ad_switch, PangolinAdInfo's names); "ad/drama_click"
 * counts the drama-tab clicks. Long socket: "/ad/mulAd" {region} the live conversion ads (state
 * conversion_ads) of that region or of every region (""); "/ad/mulClick" {id} counts the ad's
 * clicks; "/analysis/*" keeps each report with its user and parameters.
 */
final class Promo {

    /** One coin charge. */
    static final class CoinRecord {
        long user;
        int coin;
        int t;
        long time;
    }

    /** A conversion ad as BeanConversionAd reads it; region "" shows everywhere. */
    static final class Ad {
        long id;
        int status = 1;
        int rank;
        int position;
        String title = "";
        String content = "";
        String btnTxt;
        int type;
        String url;
        int lifeT;
        String region = "";
    }

    /** One analysis report: its path, user and parameters. */
    static final class Report {
        String path;
        long user;
        String param;
    }

    static Object rest(State state, String path, Map<String, String> p, String token) {
        if (!path.startsWith("user/") && !path.startsWith("ad/")) return null;
        switch (path) {
            case "ad/switch":
                return StubServer.res(200, "ok", state.adSwitch);
            case "ad/drama_click":
                state.dramaClicks++;
                return StubServer.res(200, "ok", null);
            default:
        }
        State.User u = state.userByToken(token);
        switch (path) {
            case "user/coin":
                if (u == null) return StubServer.res(10919, "token expired", null);
                return StubServer.res(200, "ok", StubServer.map("currentCoin", state.coins.getOrDefault(u.id, 0)));
            case "user/deductCoin": {
                if (u == null) return StubServer.res(10919, "token expired", null);
                int coin = Integer.parseInt(p.getOrDefault("coin", "0"));
                int balance = state.coins.getOrDefault(u.id, 0);
                if (coin <= 0) return StubServer.res(401, "bad coin count", null);
                if (balance < coin) return StubServer.res(400, "not enough coins", null);
                state.coins.put(u.id, balance - coin);
                CoinRecord r = new CoinRecord();
                r.user = u.id;
                r.coin = coin;
                r.t = Integer.parseInt(p.getOrDefault("t", "0"));
                r.time = System.currentTimeMillis();
                state.coinRecords.add(r);
                return StubServer.res(200, "ok", null);
            }
            case "user/coinRecord": {
                if (u == null) return StubServer.res(10919, "token expired", null);
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                int size = Integer.parseInt(p.getOrDefault("size", "20"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = state.coinRecords.size() - 1; i >= 0; i--) {
                    CoinRecord r = state.coinRecords.get(i);
                    if (r.user == u.id) list.add(StubServer.map("coin", r.coin, "t", r.t, "time", r.time));
                }
                int from = Math.min(list.size(), (page - 1) * size);
                return StubServer.res(200, "ok", list.subList(from, Math.min(list.size(), from + size)));
            }
            default:
                return null;
        }
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/ad/mulAd": {
                String region = param.has("region") ? param.get("region").getAsString() : "";
                JsonArray list = new JsonArray();
                for (Ad a : state.conversionAds) {
                    if (!a.region.isEmpty() && !a.region.equals(region)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("status", a.status);
                    o.addProperty("rank", a.rank);
                    o.addProperty("position", a.position);
                    o.addProperty("title", a.title);
                    o.addProperty("content", a.content);
                    o.addProperty("btn_txt", a.btnTxt);
                    o.addProperty("type", a.type);
                    o.addProperty("url", a.url);
                    o.addProperty("life_t", a.lifeT);
                    list.add(o);
                }
                return list;
            }
            case "/ad/mulClick": {
                long id = param.get("id").getAsLong();
                state.adClicks.merge(id, 1, Integer::sum);
                return new JsonPrimitive(state.adClicks.get(id));
            }
            default:
                if (!method.startsWith("/analysis/")) return null;
                Report r = new Report();
                r.path = method;
                r.user = user;
                r.param = param.toString();
                state.reports.add(r);
                return new JsonPrimitive(state.reports.size());
        }
    }
}
