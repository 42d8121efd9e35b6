// Stand-in for the PayEase wallet SDK (com.payeasenet.service.sdk.instance), written for this app. The wallet
// service is an outside payment service that is not here: evoke() opens nothing and reports a failure to the
// pay callback.
package com.payeasenet.service.sdk.instance;

import android.app.Activity;

public final class ValueAddedServices {

    /** The outcome of a service: where it came from, its result, and the reason of an error. */
    public interface ServicePayCallback {
        void onResult(String source, String result, String errorReason);
    }

    private static ServicePayCallback servicePayCallback;

    private ValueAddedServices() {}

    public static void setServicePayCallback(ServicePayCallback callback) {
        servicePayCallback = callback;
    }

    public static void evoke(String merchantId, String walletId, String token, String name, Activity activity) {
        if (servicePayCallback != null) {
            servicePayCallback.onResult(name, "FAIL", "The wallet service is not available here");
        }
    }
}
