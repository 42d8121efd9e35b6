package com.jallalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The mo wallet's bank cards and the SMS codes the app asks for (the app's lib.red bank card screens
 * over the long socket). "/sms/send" {phone, type} keeps a new 6-digit code for that phone and type
 * (11 the pay password, 12 a bank card); /mo_wallet/setOrResetPayPwdCheck {phone, code} checks the
 * pay password's code sent to the user's own phone (used up); /mo_wallet/bankList lists the user's cards,
 * /mo_wallet/bindBank {bankName, bankNo, phone, code} binds one (the code sent to phone for type 12,
 * used up; at most 3 cards, a number once), /mo_wallet/unbindBank {record_id, password} unbinds one
 * with the pay password as the app salts and hashes it (811 wrong). The top-up and withdrawal config
 * (/mo_wallet/config with config_type) names the cards and the withdrawal's fee. Moving money to or
 * from a card is billing (Wallet).
 */
final class WalletBanks {
    static final int MAX_CARDS = 3;
    /** The withdrawal's fee: the rate, the least fee and the most a withdrawal, in fen. */
    static final double FEE_RATE = 0.001;
    static final int FEE_MIN = 100;
    static final int WITHDRAW_MAX = 5_000_000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A bound card: the record it is kept under, the bank's name, its number and the bank's phone. */
    static final class Card {
        long recordId;
        String bank = "";
        String card = "";
        String phone = "";
    }

    private WalletBanks() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        switch (method) {
            case "/sms/send": {
                String phone = string(param, "phone");
                if (!phone.matches("\\d{5,15}")) throw new LongSocket.Refused(400, "wrong phone number");
                state.smsCodes.put(phone + ":" + string(param, "type"), String.format("%06d", RANDOM.nextInt(1_000_000)));
                return new JsonObject();
            }
            case "/mo_wallet/setOrResetPayPwdCheck": {
                // the code sent for the pay password (type 11) to the user's own phone, used up
                Wallet.openMo(state, user);
                String phone = string(param, "phone"), code = state.smsCodes.get(phone + ":11");
                State.User u = null;
                for (State.User x : state.users) if (x.id == user) u = x;
                if (u == null || !phone.equals(u.phone) || code == null || !code.equals(string(param, "code"))) {
                    throw new LongSocket.Refused(400, "wrong SMS code");
                }
                state.smsCodes.remove(phone + ":11");
                return new JsonObject();
            }
            case "/mo_wallet/bankList": {
                Wallet.openMo(state, user);
                JsonArray list = new JsonArray();
                for (Card c : cards(state, user)) list.add(card(c));
                return list;
            }
            case "/mo_wallet/bindBank": {
                Wallet.openMo(state, user);
                String phone = string(param, "phone"), no = string(param, "bankNo");
                String code = state.smsCodes.get(phone + ":12");
                if (code == null || !code.equals(string(param, "code"))) throw new LongSocket.Refused(400, "wrong SMS code");
                state.smsCodes.remove(phone + ":12");
                List<Card> cards = cards(state, user);
                if (cards.size() >= MAX_CARDS) throw new LongSocket.Refused(400, "at most " + MAX_CARDS + " cards");
                for (Card c : cards) if (c.card.equals(no)) throw new LongSocket.Refused(400, "card already bound");
                Card c = new Card();
                for (List<Card> all : state.bankCards.values()) for (Card old : all) c.recordId = Math.max(c.recordId, old.recordId);
                c.recordId++;
                c.bank = string(param, "bankName");
                c.card = no;
                c.phone = phone;
                cards.add(c);
                return card(c);
            }
            case "/mo_wallet/unbindBank": {
                Wallet.Account a = Wallet.openMo(state, user);
                if (!WalletTransfers.payPwdMatches(a, string(param, "password"))) throw new LongSocket.Refused(811, "wrong pay password");
                long id = param.get("record_id").getAsLong();
                if (!cards(state, user).removeIf(c -> c.recordId == id)) throw new LongSocket.Refused(404, "no such card");
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    /** Adds the top-up and withdrawal config (the user's cards, the fee) to a /mo_wallet/config answer. */
    static void config(State state, long user, JsonObject o) {
        JsonArray list = new JsonArray();
        for (Card c : cards(state, user)) list.add(card(c));
        JsonObject recharge = new JsonObject();
        recharge.addProperty("tip", "Top-up from a bound card");
        recharge.add("bankList", list);
        JsonObject withdraw = new JsonObject();
        withdraw.addProperty("tip", "Fee " + (FEE_RATE * 100) + "%, at least " + FEE_MIN / 100.0 + " yuan");
        withdraw.add("bankList", list.deepCopy());
        withdraw.addProperty("withdrawServiceCharge", FEE_RATE);
        withdraw.addProperty("withdrawCoverCharge", FEE_MIN);
        withdraw.addProperty("withdrawMoney", WITHDRAW_MAX);
        o.add("rechargeConfig", recharge);
        o.add("withDrawConfig", withdraw);
    }

    /** The SMS code last sent to phone for type, or null. */
    static String smsCode(State state, String phone, int type) {
        return state.smsCodes.get(phone + ":" + type);
    }

    static List<Card> cards(State state, long user) {
        return state.bankCards.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static JsonObject card(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("recordId", c.recordId);
        o.addProperty("bank", c.bank);
        o.addProperty("card", c.card);
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
