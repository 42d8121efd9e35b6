/*
 * Counts a 60-second wait on the main looper and tells the attached view each second until the
 * wait ends. The end time is static, so a presenter on another screen picks up a wait that is
 * already running. startTimer keeps an end time that is still ahead rather than restarting it.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Counts the SMS wait down on the main thread. */
public class SmsAuthCodeCoolTimePresenter extends AbstractWbxPresenter<SmsAuthCodeCoolTimePresenterApi.View> implements SmsAuthCodeCoolTimePresenterApi {
    private static final long COOL_MS = 60_000;
    /** When the wait ends (elapsed realtime), for every screen. */
    private static long coolUntil;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mViewAPI == null) return;
            long left = coolUntil - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mViewAPI.onRefreshSmsCodeCoolTime(true, 0);
                return;
            }
            // Rounded up: 59,001 ms left shows 60 and 1 ms left shows 1, so a view that is still
            // cooling never shows 0.
            mViewAPI.onRefreshSmsCodeCoolTime(false, (int) ((left + 999) / 1000));
            // The last delay is cut to what is left. With 1,500 ms left, the next tick comes after
            // 1,000 ms and shows 1, and the idle call comes 500 ms after that.
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    @Override
    public void startTimer() {
        if (!isCooling()) coolUntil = SystemClock.elapsedRealtime() + COOL_MS;
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    public void disposeTimer() {
        coolUntil = 0;
        handler.removeCallbacks(tick);
    }

    @Override
    public boolean isCooling() {
        return SystemClock.elapsedRealtime() < coolUntil;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
