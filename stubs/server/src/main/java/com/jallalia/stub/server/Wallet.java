package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallets (the app's lib.red over the long socket). Each user has at most one account, kept in
 * the state's "wallets": the first wallet (opened with a real name: status 401 before, 200 in use,
 * 201 or 1 when it is to be upgraded; balance in fen) and the mo wallet (opened with
 * /mo_wallet/authOpen; its pay password kept as the MD5 the app sends). Their bills are kept per
 * account, newest first. Money in or out of the real world (top-up, withdrawal, purchases, WeChat
 * pay) is billing: it is refused as unpaid and changes nothing.
 */
final class Wallet {
    static final int UNPAID = 402;

    static final class Account {
        long userId;
        String walletId = "";
        int status = 401;
        long balance;
        String userName = "";
        String idCardNo = "";
        boolean moOpen;
        String moWalletId = "";
        long moBalance;
        String payPwd = "";
        List<Bill> bills = new ArrayList<>();
    }

    /** A bill: its id, kind (e.g. RECHARGE, TRANSFER, REDPACKET), amount in fen (+ in, - out), time. */
    static final class Bill {
        String id = "";
        String tradeType = "";
        long amount;
        long balance;
        long createTime;
        String remark = "";
    }

    private Wallet() {
    }

    static Account account(State state, long user, boolean create) {
        for (Account a : state.wallets) if (a.userId == user) return a;
        if (!create) return null;
        Account a = new Account();
        a.userId = user;
        state.wallets.add(a);
        return a;
    }

    /** The answer to a wallet method, or null when it is not one. */
    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/wallet/query":
                return first(account(state, user, false));
            case "/wallet/create": {
                Account a = account(state, user, true);
                String name = string(param, "name");
                String id = string(param, "id").toUpperCase();
                if (!name.isEmpty() || !id.isEmpty()) {
                    if (name.isEmpty() || !ImSocket.identityValid(id)) {
                        throw new LongSocket.Refused(400, "name and ID number do not match");
                    }
                    a.userName = name;
                    a.idCardNo = id;
                } else if (a.userName.isEmpty()) {
                    throw new LongSocket.Refused(400, "real name required");
                }
                if (a.walletId.isEmpty()) a.walletId = "W" + user;
                a.status = 200;
                JsonObject o = new JsonObject();
                o.addProperty("walletId", a.walletId);
                return o;
            }
            case "/wallet/upgrade": {
                Account a = account(state, user, false);
                if (a == null || a.walletId.isEmpty()) throw new LongSocket.Refused(404, "no wallet");
                if (a.status == 1 || a.status == 201) a.status = 200;
                return new JsonObject();
            }
            case "/index/safe_tips": {
                JsonObject o = new JsonObject();
                o.addProperty("safeTips", "Only send money to people you know.");
                return o;
            }
            case "/mo_wallet/index":
                return mo(account(state, user, false));
            case "/mo_wallet/authOpen": {
                Account a = account(state, user, true);
                a.moOpen = true;
                if (a.moWalletId.isEmpty()) a.moWalletId = "M" + user;
                return new JsonObject();
            }
            case "/mo_wallet/setOrResetPayPwd": {
                Account a = openMo(state, user);
                a.payPwd = string(param, "pass_word");
                return new JsonObject();
            }
            case "/mo_wallet/payPwdCheck": {
                Account a = openMo(state, user);
                if (a.payPwd.isEmpty() || !a.payPwd.equals(string(param, "pass_word"))) {
                    throw new LongSocket.Refused(811, "wrong pay password");
                }
                return new JsonObject();
            }
            case "/recharge/create":
            case "/withdraw/create":
            case "/wallet/pretty_number":
            case "/wallet/mass_card":
            case "/wallet/super_group":
            case "/wallet/vip":
            case "/wx/pay":
            case "/mo_wallet/recharge/smsSend":
            case "/mo_wallet/withdraw/check":
                throw new LongSocket.Refused(UNPAID, "unpaid: payments are not available");
            default:
                return null;
        }
    }

    private static Account openMo(State state, long user) {
        Account a = account(state, user, false);
        if (a == null || !a.moOpen) throw new LongSocket.Refused(404, "no wallet");
        return a;
    }

    private static JsonObject first(Account a) {
        JsonObject o = new JsonObject();
        boolean open = a != null && !a.walletId.isEmpty();
        o.addProperty("noCreateWallet", !open);
        o.addProperty("walletId", open ? a.walletId : "");
        o.addProperty("balance", open ? a.balance : 0);
        o.addProperty("status", a == null ? 401 : a.status);
        if (a != null && !a.userName.isEmpty()) {
            o.addProperty("userName", a.userName);
            o.addProperty("idCardNo", a.idCardNo);
        }
        return o;
    }

    private static JsonObject mo(Account a) {
        JsonObject o = new JsonObject();
        boolean open = a != null && a.moOpen;
        o.addProperty("noCreateWallet", !open);
        o.addProperty("walletId", open ? a.moWalletId : "");
        o.addProperty("totalMoney", open ? a.moBalance : 0);
        o.addProperty("hasSetPayPwd", open && !a.payPwd.isEmpty());
        o.addProperty("status", open ? 200 : 0);
        o.addProperty("rechargeTip", "Top-up is not available here");
        o.addProperty("withdrawTip", "Withdrawal is not available here");
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
