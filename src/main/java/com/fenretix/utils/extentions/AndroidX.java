/*
 * Static Android helpers for dp-to-pixel conversion, running code on a looper's thread, toasts,
 * screen size and state, view scale and size, and the flash check. Every toast is shown through
 * runOnUiThread on the main looper with the application context, so it may be requested from any
 * thread.
 */
package com.fenretix.utils.extentions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenretix.utils.staruct.Size;

/** Android helpers: units, the main thread and toasts. */
public final class AndroidX {
    /**
     * Handler on the main looper; it is used when no handler is given and for every toast.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AndroidX() {
    }

    public static float dp2px(Context context, float dp) {
        // Multiplies by the display density; for example, 10 dp at density 3.0 gives 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Runs r at once on the handler's thread when already there, else posts it. */
    public static void runOnUiThread(Handler handler, Runnable r) {
        Handler h = handler != null ? handler : MAIN;
        // Already on the looper's thread, r runs inline in order with the caller's code; from any
        // other thread it waits for a later message.
        if (Looper.myLooper() == h.getLooper()) r.run();
        else h.post(r);
    }

    /** Whether the device's screen is on. */
    public static boolean isScreenOn(Context context) {
        // A null context counts as the screen being off.
        return context != null && ((android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static void runOnUiThread(Runnable r) {
        runOnUiThread(MAIN, r);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null || text == null || text.isEmpty()) return;
        // The posted toast holds the application context rather than the context that was passed
        // in.
        Context app = context.getApplicationContext();
        runOnUiThread(() -> Toast.makeText(app, text, duration).show());
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new Size(m.widthPixels, m.heightPixels);
    }

    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static void setWidthWithHeight(View view, int width, int height) {
        // The view must already have layout params; they are changed in place and set again so the
        // view lays out anew.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
