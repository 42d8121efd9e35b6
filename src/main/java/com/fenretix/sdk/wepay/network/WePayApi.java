package com.fenretix.sdk.wepay.network;

import android.app.Activity;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CertListBean;
import com.fenretix.sdk.wepay.domain.bo.PageRequestBO;
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.sdk.wepay.domain.bean.PayModelListResponse;
import com.fenretix.sdk.wepay.domain.bean.PaycodeGenerateBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeTokenBean;
import com.fenretix.sdk.wepay.domain.bo.EncryptionBO;
import com.fenretix.sdk.wepay.domain.bo.PaycodeQueryOrderTokenBO;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.domain.bo.FaceSwitchBO;
import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountBO;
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

    /** The business a token stands for, as the server knows it: {walletId, realName, payPasswordSet}. */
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

    /** What may pay the evoke's order: the balance, then the bound cards. */
    public void queryPaymentMethods(EvokeBO evoke, Consumer<PaymentAccountBO> success, Consumer<Failure> failure) {
        post("checkout/methods", auth(evoke), PaymentAccountBO.class, success, failure);
    }

    /**
     * Pays the evoke's order with what it chose (payType, bindCardId) and its password or code, or
     * with facePhoto (base64 JPEG) when that is not null.
     */
    public void checkoutConfirm(EvokeBO evoke, String facePhoto, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        CurrentPaymentBO payment = evoke.getPlusBO().getCurrentPaymentBO();
        body.addProperty("payMode", evoke.getPayMode().name());
        body.addProperty("payType", payment.getPayType() != null ? payment.getPayType().name() : "");
        body.addProperty("bindCardId", payment.getBindCardId());
        if (facePhoto != null) body.addProperty("facePhoto", facePhoto);
        else body.addProperty("password", payment.getPassword());
        post("checkout/confirm", body, JsonObject.class, success, failure);
    }

    /** The agreements a first pay password is set under. */
    public void queryPayPasswordAgreements(EvokeBO evoke, Consumer<List<AgreementBean>> success, Consumer<Failure> failure) {
        post("password/agreements", auth(evoke), new TypeToken<List<AgreementBean>>() {
        }.getType(), success, failure);
    }

    /** Sets the pay password (the keyboard's keys): a first one, or one the evoke's check (checkPwdType) allows. */
    public void setupPayPassword(EvokeBO evoke, String password, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("password", password);
        body.addProperty("checkPwdType", evoke.getCheckPwdType() != null ? evoke.getCheckPwdType().name() : "UNKNOWN");
        post("password/setup", body, JsonObject.class, success, failure);
    }

    /** Checks the identity card number of the wallet's owner. */
    public void authIdentity(EvokeBO evoke, String idCardNo, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("idCardNo", idCardNo);
        post("identity/check", body, JsonObject.class, success, failure);
    }

    /** Turns face pay on with the face (the server compares it with the owner's). */
    public void faceScanConfigOpen(FaceSwitchBO bo, Consumer<FaceSwitchResultInfoBean> success, Consumer<Failure> failure) {
        JsonObject body = auth(currentEvoke());
        body.addProperty("facePhoto", bo.getFacePhoto());
        post("safety/face/open", body, FaceSwitchResultInfoBean.class, success, failure);
    }

    /** Turns password-free pay on with the face. */
    public void paycodeFreePasswordPayOpen(FaceSwitchBO bo, Consumer<FreePasswordResultBean> success, Consumer<Failure> failure) {
        JsonObject body = auth(currentEvoke());
        body.addProperty("facePhoto", bo.getFacePhoto());
        post("safety/free_password/open", body, FreePasswordResultBean.class, success, failure);
    }

    /** Turns face pay (face) or password-free pay off. */
    public void closeSafetySwitch(EvokeBO evoke, boolean face, Consumer<JsonObject> success, Consumer<Failure> failure) {
        post(face ? "safety/face/close" : "safety/free_password/close", auth(evoke), JsonObject.class, success, failure);
    }

    /** The owner's face check: {status (text), passed}. */
    public void queryPersonAuthStatus(EvokeBO evoke, Consumer<JsonObject> success, Consumer<Failure> failure) {
        post("safety/person_auth", auth(evoke), JsonObject.class, success, failure);
    }

    /** The wallet owner's real-name record. */
    public void queryUserInfo(EvokeBO evoke, Consumer<UserInfoResultBean> success, Consumer<Failure> failure) {
        post("user/info", auth(evoke), UserInfoResultBean.class, success, failure);
    }

    /** A new batch of payment codes for the wallet on screen (the payment code opened once the pay password is checked). */
    public void paycodeGenerate(Consumer<PaycodeGenerateBean> success, Consumer<Failure> failure) {
        post("paycode/generate", auth(currentEvoke()), PaycodeGenerateBean.class, success, failure);
    }

    /** Whether the payment code on screen was scanned for an order. */
    public void paycodeQueryOrderToken(PaycodeQueryOrderTokenBO bo, Consumer<PaycodeTokenBean> success, Consumer<Failure> failure) {
        JsonObject body = auth(currentEvoke());
        body.addProperty("walletId", bo.getWalletId());
        post("paycode/order_token", body, PaycodeTokenBean.class, success, failure);
    }

    /** The cards the payment code may pay with. */
    public void paycodeQueryPaymentModelList(EncryptionBO bo, Consumer<PayModelListResponse> success, Consumer<Failure> failure) {
        post("paycode/cards", auth(currentEvoke()), PayModelListResponse.class, success, failure);
    }

    /** Turns the payment code off; its codes are void. */
    public void paycodeClose(Consumer<JsonObject> success, Consumer<Failure> failure) {
        post("paycode/close", auth(currentEvoke()), JsonObject.class, success, failure);
    }

    /** A card photo (side: 1 ID portrait, 2 ID national emblem, 3 and 4 bank card; base64 JPEG) for the card reader. */
    public void ocrUpload(int side, String image, Consumer<OcrResultBean> success, Consumer<Failure> failure) {
        JsonObject body = auth(currentEvoke());
        body.addProperty("side", side);
        body.addProperty("image", image);
        post("ocr/upload", body, OcrResultBean.class, success, failure);
    }

    /** The two sides of the owner's ID card (the card reader's photo ids). */
    public void uploadIdCard(EvokeBO evoke, String portraitFileId, String nationalEmblemFileId, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("portraitFileId", portraitFileId);
        body.addProperty("nationalEmblemFileId", nationalEmblemFileId);
        post("identity/id_card/upload", body, JsonObject.class, success, failure);
    }

    /** The owner's face (base64 JPEG) for the face verification. */
    public void authPerson(EvokeBO evoke, String facePhoto, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("facePhoto", facePhoto);
        post("identity/person/auth", body, JsonObject.class, success, failure);
    }

    /** An SMS code to the owner's phone, that installs a certificate on this device. */
    public void sendCertSms(EvokeBO evoke, Consumer<JsonObject> success, Consumer<Failure> failure) {
        post("cert/sms", auth(evoke), JsonObject.class, success, failure);
    }

    /** Installs a certificate of the wallet on this device (deviceName): {certId}. */
    public void installCert(EvokeBO evoke, String idCardNo, String smsCode, String deviceName, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("idCardNo", idCardNo);
        body.addProperty("smsCode", smsCode);
        body.addProperty("deviceName", deviceName);
        post("cert/install", body, JsonObject.class, success, failure);
    }

    /** A page of the wallet's certificates; certId, this device's (or null), is marked self. */
    public void queryCertList(EvokeBO evoke, String certId, PageRequestBO page, Consumer<CertListBean> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("certId", certId);
        body.addProperty("pageIndex", page.getPageIndex());
        body.addProperty("limit", page.getLimit());
        post("cert/list", body, CertListBean.class, success, failure);
    }

    /** Disables the certificate. */
    public void deleteCert(EvokeBO evoke, String certId, Consumer<JsonObject> success, Consumer<Failure> failure) {
        JsonObject body = auth(evoke);
        body.addProperty("certId", certId);
        post("cert/delete", body, JsonObject.class, success, failure);
    }

    /** The evoke of the screen that asked, or of the business on screen. */
    private EvokeBO currentEvoke() {
        return BusinessController.getInstance().currentEvoke();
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
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliver(() -> failure.accept(new Failure("network unavailable")));
                    return;
                }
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
