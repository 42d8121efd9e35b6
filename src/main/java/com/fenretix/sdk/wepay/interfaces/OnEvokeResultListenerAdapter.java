package com.fenretix.sdk.wepay.interfaces;

/** Told how an evoked business ended; override what is wanted. */
public class OnEvokeResultListenerAdapter {
    public void onEvokeResult(AuthType authType, Status status, String msg) {
    }

    public void onAppPayResult(Status status, String msg) {
    }
}
