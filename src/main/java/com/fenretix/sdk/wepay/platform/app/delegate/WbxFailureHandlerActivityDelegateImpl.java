/*
 * Keeps at most one overlay FrameLayout, added to and removed from the activity's content view on
 * the UI thread; isLoading reports whether the overlay is there. handleFailure hides the overlay
 * before the toast. postShowAlertDialog makes a new Alert2ChooseDialog on the UI thread, lets
 * setup configure it, then shows it.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.function.Consumer;

/** Waiting is a spinner over the screen that takes the touches; a failure is a toast of its cause. */
public class WbxFailureHandlerActivityDelegateImpl implements WbxFailureHandlerActivityDelegate {
    private Activity activity;
    /**
     * Non-null from the moment the overlay is added until it is removed or the activity is
     * destroyed. The checks against it make a repeated show or hide do nothing.
     */
    private FrameLayout loading;

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handlerLoading(boolean show) {
        AndroidX.runOnUiThread(() -> {
            // A finishing activity gets no overlay change, so a hide posted after finish leaves
            // the field set until onActivityDestroyed clears it.
            if (activity.isFinishing()) return;
            if (show && loading == null) {
                loading = new FrameLayout(activity);
                // Being clickable makes the overlay take the touches, so the views below get none.
                loading.setClickable(true);
                ProgressBar bar = new ProgressBar(activity);
                // -2 is WRAP_CONTENT and the spinner sits centred; the overlay itself goes into
                // the content view with -1, MATCH_PARENT, both ways.
                loading.addView(bar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(loading, -1, -1);
            } else if (!show && loading != null) {
                ((ViewGroup) loading.getParent()).removeView(loading);
                loading = null;
            }
        });
    }

    @Override
    public boolean isLoading() {
        // Reads the field directly, so just after a handlerLoading call from another thread it may
        // not yet show the posted change.
        return loading != null;
    }

    @Override
    public void handleFailure(Failure failure) {
        // The overlay is hidden first, so the toast is not left under a spinner that blocks the
        // screen.
        handlerLoading(false);
        AndroidX.showToast(activity, failure.getCause());
    }

    @Override
    public void postShowAlertDialog(String msg, String negative, String positive, Consumer<Alert2ChooseDialog> setup) {
        AndroidX.runOnUiThread(() -> {
            // No dialog is built for an activity that is finishing.
            if (activity.isFinishing()) return;
            Alert2ChooseDialog dialog = new Alert2ChooseDialog();
            if (setup != null) setup.accept(dialog);
            dialog.showMessage(activity, msg, negative, positive);
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference to the overlay together with the activity's views.
        loading = null;
    }
}
