package com.fenretix.sdk.wepay.interfaces;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pay SDK's entry, the calls the wallet makes. The SDK's screens and its servers are not in the
 * app (issue 16 brings them), so an evoked business ends at once as FAIL for every listener, and no
 * device certificate is kept (deleteCert finds none).
 */
public final class WalletPay {
    private static final List<OnEvokeResultListenerAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private WalletPay() {
    }

    public static void evoke(String merchantId, String walletId, String token, AuthType authType) {
        for (OnEvokeResultListenerAdapter l : LISTENERS) {
            l.onEvokeResult(authType, Status.FAIL, "pay service unavailable");
        }
    }

    public static void addOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void removeOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        LISTENERS.remove(listener);
    }

    /** Whether the SDK's password keyboard shuffles its keys; it has no keyboard here. */
    public static void setRandomKeyboard(boolean random) {
    }

    /** The SDK's own screens, which keep their own density; none here. */
    public static Collection<Class<? extends Activity>> notRequiredScreenAdaptList() {
        return Collections.emptyList();
    }

    public static void clearWalletCache() {
    }

    public static Map<String, Object> deleteCert(String merchantId, String walletId) {
        Map<String, Object> result = new HashMap<>();
        result.put("delResult", false);
        return result;
    }
}
