package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the pay SDK wallet server's payment code (part of WePay, POST /wepay/paycode/...
 * with {walletId, token}): paycode/generate (a batch of 10 codes of 18 digits, each shown 60 s, all
 * valid 10 minutes; a wallet whose payment code is not open gets status FAIL code EJ0000020 until
 * the pay password was checked under the token, which opens it), paycode/order_token (whether a
 * code was scanned: no merchant scans here, so nothing yet, ask again in 5 s; payCodeSwitch tells
 * whether the code is open), paycode/cards (the wallet's cards with their number in the wallet,
 * walletBindNumber) and paycode/close (the code turned off, its codes void). The state is each
 * wallet's "paycode" {open, batches: [{batch_id, expire_time, codes}]} in "wepay".
 */
final class WePayCodes {
    /** A wallet's payment code: open or not, and the batches handed out. */
    static final class Book {
        boolean open;
        List<Batch> batches = new ArrayList<>();
    }

    static final class Batch {
        String batchId = "";
        long expireTime;
        List<String> codes = new ArrayList<>();
    }

    static final long DISPLAY_MS = 60_000;
    static final long VALID_MS = 10 * 60_000;
    static final int BATCH_SIZE = 10;
    private static final Random RANDOM = new Random();

    private WePayCodes() {
    }

    static Map<String, Object> http(WePay.Account account, WePay.Token token, String path) {
        Book book = account.paycode;
        long now = System.currentTimeMillis();
        book.batches.removeIf(b -> b.expireTime < now);
        switch (path) {
            case "paycode/generate": {
                JsonObject o = new JsonObject();
                if (!book.open && !token.checked) {
                    o.addProperty("status", "FAIL");
                    o.addProperty("code", "EJ0000020");
                    return StubServer.res(200, "the payment code is not open", o);
                }
                book.open = true;
                Batch b = new Batch();
                b.batchId = "B" + now + RANDOM.nextInt(1000);
                b.expireTime = now + VALID_MS;
                for (int i = 0; i < BATCH_SIZE; i++) {
                    StringBuilder code = new StringBuilder("28");
                    while (code.length() < 18) code.append(RANDOM.nextInt(10));
                    b.codes.add(code.toString());
                }
                book.batches.add(b);
                o.addProperty("status", "SUCCESS");
                o.addProperty("batchId", b.batchId);
                o.addProperty("displayTime", DISPLAY_MS);
                o.addProperty("expireTime", b.expireTime);
                JsonArray codes = new JsonArray();
                for (String c : b.codes) codes.add(c);
                o.add("paycodes", codes);
                return StubServer.res(200, "ok", o);
            }
            case "paycode/order_token": {
                JsonObject o = new JsonObject();
                o.addProperty("status", "SUCCESS");
                o.addProperty("payCodeSwitch", book.open);
                o.addProperty("nextInterval", 5000);
                o.add("passwordFreeOrderList", new JsonArray());
                return StubServer.res(200, "ok", o);
            }
            case "paycode/cards": {
                JsonArray list = new JsonArray();
                for (int i = 0; i < account.cards.size(); i++) {
                    JsonObject c = account.cards.get(i).toJson();
                    c.addProperty("walletBindNumber", String.format("%02d", i + 1));
                    list.add(c);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", "SUCCESS");
                o.add("bindCards", list);
                return StubServer.res(200, "ok", o);
            }
            case "paycode/close":
                book.open = false;
                book.batches.clear();
                return StubServer.res(200, "ok", new JsonObject());
            default:
                return StubServer.res(404, "unknown path /wepay/" + path, null);
        }
    }
}
