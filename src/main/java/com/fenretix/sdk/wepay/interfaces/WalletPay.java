package com.fenretix.sdk.wepay.interfaces;

import android.app.Activity;
import android.util.Pair;

import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.UserBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.utils.extentions.MapX;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pay SDK's entry, the calls the wallet makes. evoke asks the wallet server what the token
 * stands for and opens the business's first screen (EvokeCode); how it ends goes to the listeners.
 * The device's certificates are kept by KeyStorage.
 */
public final class WalletPay {
    private static final WbxSdkConstants.WbxCustomPermission CUSTOM_PERMISSION = new WbxSdkConstants.WbxCustomPermission();

    private WalletPay() {
    }

    public static void evoke(String merchantId, String walletId, String token, AuthType authType) {
        EvokeCode code;
        try {
            code = EvokeCode.valueOf(authType.name());
        } catch (IllegalArgumentException e) {
            EvokeResultMonitor.getInstance().post(authType, Status.FAIL, "unsupported business " + authType);
            return;
        }
        new WePayApi(null).evoke(merchantId, walletId, token, authType.name(), data -> {
            WalletPairBO wallet = new WalletPairBO(merchantId, data.get("walletId").getAsString());
            KeyStorage.getInstance().setWallet(wallet);
            UserBO user = new UserBO(data.get("realName").getAsString(), data.has("mobileDesc") ? data.get("mobileDesc").getAsString() : "");
            EvokePlusBO plus = new EvokePlusBO(user);
            if (data.has("walletSafe")) {
                plus = plus.copy(MapX.toMap(new Pair<>("walletSafe", new Gson().fromJson(data.get("walletSafe"), WalletSafetyBean.class))));
            }
            EvokeBO evoke = new EvokeBO(authType, code, token, wallet, plus);
            // a wallet without a pay password sets one first
            if (data.has("payPasswordSet") && !data.get("payPasswordSet").getAsBoolean()) {
                BusinessController.getInstance().start(Arrays.asList(EvokeCode.SETUP_PAY_PASSWORD, code), evoke);
            } else {
                BusinessController.getInstance().start(Collections.singletonList(code), evoke);
            }
        }, failure -> EvokeResultMonitor.getInstance().post(authType, Status.FAIL, failure.getCause()));
    }

    /** evoke, with listener told of the result (it stays until removed). */
    public static void evoke(String merchantId, String walletId, String token, AuthType authType, OnEvokeResultListenerAdapter listener) {
        addOnEvokeResultListener(listener);
        evoke(merchantId, walletId, token, authType);
    }

    public static void addOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        EvokeResultMonitor.getInstance().addOnEvokeResultListener(listener);
    }

    public static void removeOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        EvokeResultMonitor.getInstance().removeOnEvokeResultListener(listener);
    }

    /** Whether the SDK's password keyboard shuffles its keys. */
    public static void setRandomKeyboard(boolean random) {
        ServiceManager.getBizApi().setRandomKeyboard(random);
    }

    /** The SDK's own screens, which keep their own density. */
    @SuppressWarnings("unchecked")
    public static Collection<Class<? extends Activity>> notRequiredScreenAdaptList() {
        Set<Class<? extends Activity>> screens = new LinkedHashSet<>();
        for (EvokeCode c : EvokeCode.values()) {
            if (c.getScreen() != null) screens.add((Class<? extends Activity>) c.getScreen());
        }
        return screens;
    }

    /** The hints the SDK gives when a permission is refused. */
    public static WbxSdkConstants.WbxCustomPermission getCustomPermission() {
        return CUSTOM_PERMISSION;
    }

    /** Forgets the wallet of the last business. */
    public static void clearWalletCache() {
        KeyStorage.getInstance().setWallet(new WalletPairBO(""));
    }

    public static Map<String, Object> deleteCert(String merchantId, String walletId) {
        Map<String, Object> result = new HashMap<>();
        result.put("delResult", KeyStorage.getInstance().removeCertId(walletId));
        return result;
    }
}
