package com.fenretix.sdk.wepay.features;

/** The wait between two SMS codes: 60 s from the last one sent, kept across screens. */
public interface SmsAuthCodeCoolTimePresenterApi {
    /** A screen that shows the wait: idle, or the seconds left. */
    interface View {
        void onRefreshSmsCodeCoolTime(boolean isIdle, int countDownSeconds);
    }

    /** A code was just sent: the wait starts and the screen is told each second. */
    void startTimer();

    /** Ends the wait and stops telling the screen. */
    void disposeTimer();

    boolean isCooling();
}
