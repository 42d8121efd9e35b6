package com.fenretix.sdk.wepay.kernel.api;

/** The SDK's settings that the app makes (WalletPay). */
public final class ServiceManager {
    private static final BizApi BIZ_API = new BizApi();

    private ServiceManager() {
    }

    public static BizApi getBizApi() {
        return BIZ_API;
    }

    /** Settings of the businesses. */
    public static final class BizApi {
        private volatile boolean randomKeyboard = true;

        /** Whether the password keyboard shuffles its digit keys. */
        public boolean isRandomKeyboard() {
            return randomKeyboard;
        }

        public void setRandomKeyboard(boolean randomKeyboard) {
            this.randomKeyboard = randomKeyboard;
        }
    }
}
