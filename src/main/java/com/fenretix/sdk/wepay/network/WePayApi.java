package com.fenretix.sdk.wepay.network;

import android.app.Activity;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.function.Consumer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The wallet server's API: each call POSTs a JSON body to BASE/wepay/PATH and answers
 * {code, msg, data}; code 200 is success. The server is the one the app's chat.backend setting
 * names. Answers come on the main thread, and none comes once the screen that asked is gone.
 */
public class WePayApi {
    private static final String BASE = System.getProperty("chat.backend", "http://127.0.0.1:18080").replaceAll("/+$", "") + "/wepay/";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build();
    private static final Gson GSON = new Gson();

    private final Reference<Activity> activity;

    /** activity may be null when no screen asks (the evoke itself). */
    public WePayApi(Reference<Activity> activity) {
        this.activity = activity;
    }

    /** The business a token stands for, as the server knows it: {walletId, realName}. */
    public void evoke(String merchantId, String walletId, String token, String authType,
                      Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = new JsonObject();
        body.addProperty("merchantId", merchantId);
        body.addProperty("walletId", walletId);
        body.addProperty("token", token);
        body.addProperty("authType", authType);
        post("evoke", body, JsonObject.class, success, failure);
    }

    /** The bank cards bound to the evoke's wallet. */
    public void queryBindCards(EvokeBO evoke, Consumer<List<CardBean>> success, Consumer<Failure> failure) {
        post("card/list", auth(evoke), new TypeToken<List<CardBean>>() {
        }.getType(), success, failure);
    }

    /** Checks the pay password (the keyboard's ";"-joined keys) of the evoke's wallet. */
    public void checkTradePassword(EvokeBO evoke, String password, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("password", password);
        post("password/check", body, JsonObject.class, success, failure);
    }

    /** The agreements a card is bound under. */
    public void queryBindCardAgreements(EvokeBO evoke, Consumer<List<AgreementBean>> success, Consumer<Failure> failure) {
        post("card/agreements", auth(evoke), new TypeToken<List<AgreementBean>>() {
        }.getType(), success, failure);
    }

    /** Starts binding a card: the server sends an SMS code to phone and answers {bindCardId, bindCardCvv}. */
    public void applyBindCard(EvokeBO evoke, String cardNo, String phone, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("cardNo", cardNo);
        body.addProperty("phone", phone);
        post("card/bind/apply", body, JsonObject.class, success, failure);
    }

    /** A new SMS code for the card in the evoke. */
    public void sendCardSms(EvokeBO evoke, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("bindCardId", evoke.getPlusBO().getCurrentPaymentBO().getBindCardId());
        post("card/bind/sms", body, JsonObject.class, success, failure);
    }

    /** The SMS code (and a credit card's expiry MM/YY and CVV) that binds the card in the evoke. */
    public void confirmCardSms(EvokeBO evoke, String smsCode, String expiry, String cvv, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("bindCardId", evoke.getPlusBO().getCurrentPaymentBO().getBindCardId());
        body.addProperty("smsCode", smsCode);
        body.addProperty("expiry", expiry);
        body.addProperty("cvv", cvv);
        post("card/bind/confirm", body, JsonObject.class, success, failure);
    }

    private static JsonObject auth(EvokeBO evoke) {
        JsonObject body = new JsonObject();
        body.addProperty("walletId", evoke.getWallet().getWalletId());
        body.addProperty("token", evoke.getToken());
        return body;
    }

    private <T> void post(String path, JsonObject body, Type type, Consumer<T> success, Consumer<Failure> failure) {
        Request request = new Request.Builder().url(BASE + path)
                .post(RequestBody.create(body.toString(), JSON)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> failure.accept(new Failure("network unavailable")));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                try {
                    JsonObject answer = GSON.fromJson(text, JsonObject.class);
                    int code = answer.get("code").getAsInt();
                    if (code != 200) {
                        String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                        deliver(() -> failure.accept(new Failure(msg)));
                        return;
                    }
                    JsonElement data = answer.has("data") ? answer.get("data") : new JsonObject();
                    T value = GSON.fromJson(data, type);
                    deliver(() -> success.accept(value));
                } catch (RuntimeException e) {
                    deliver(() -> failure.accept(new Failure("server error")));
                }
            }
        });
    }

    private void deliver(Runnable r) {
        AndroidX.runOnUiThread(() -> {
            if (activity != null) {
                Activity a = activity.get();
                if (a == null || a.isFinishing() || a.isDestroyed()) return;
            }
            r.run();
        });
    }
}
