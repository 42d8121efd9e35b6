/*
 * Keeps one process-wide list of result listeners and fans each business result out to them;
 * WalletPay and BusinessController post here. The list is copy-on-write, so a listener can add or
 * remove listeners during a post without disturbing that post's loop.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the evoke result listeners and tells them how a business ended. */
public final class EvokeResultMonitor {
    private static final EvokeResultMonitor INSTANCE = new EvokeResultMonitor();
    private final List<OnEvokeResultListenerAdapter> listeners = new CopyOnWriteArrayList<>();

    private EvokeResultMonitor() {
    }

    public static EvokeResultMonitor getInstance() {
        return INSTANCE;
    }

    public void addOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        // Adding the same listener twice keeps one entry (contains compares with equals), so it
        // hears each result once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnEvokeResultListener(OnEvokeResultListenerAdapter listener) {
        listeners.remove(listener);
    }

    /** Every listener hears the result; an app payment's also goes to onAppPayResult. */
    public void post(AuthType authType, Status status, String msg) {
        for (OnEvokeResultListenerAdapter l : listeners) {
            l.onEvokeResult(authType, status, msg);
            // An APP_PAY result reaches a listener through both callbacks; every other business
            // reaches it only through onEvokeResult.
            if (authType == AuthType.APP_PAY) l.onAppPayResult(status, msg);
        }
    }
}
