package com.jallalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the mo wallet's ID card photos: /mo_wallet/cardImageUpload {card_front, card_back}, the
 * addresses of the two uploaded photos, kept on the user's opened mo wallet (400 when one is missing).
 */
final class IdCardPhotos {
    private IdCardPhotos() {
    }

    static JsonElement socket(State state, String method, JsonObject param, long user) {
        if (!"/mo_wallet/cardImageUpload".equals(method)) return null;
        String front = param.has("card_front") ? param.get("card_front").getAsString() : "";
        String back = param.has("card_back") ? param.get("card_back").getAsString() : "";
        if (front.isEmpty() || back.isEmpty()) throw new LongSocket.Refused(400, "both photos are needed");
        Wallet.Account a = Wallet.openMo(state, user);
        a.cardFront = front;
        a.cardBack = back;
        return new JsonObject();
    }
}
