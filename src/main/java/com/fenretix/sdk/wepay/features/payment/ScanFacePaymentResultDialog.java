/*
 * Wraps an alert dialog for a failed face payment whose two buttons hand the wrapper to the
 * caller's confirm or cancel callback.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.function.Consumer;

/** The face payment failed: why, with Try again (confirm) and Cancel. */
public class ScanFacePaymentResultDialog {
    private final AlertDialog dialog;

    public ScanFacePaymentResultDialog(Activity activity, String title, String errorInfo,
                                       Consumer<ScanFacePaymentResultDialog> confirm,
                                       Consumer<ScanFacePaymentResultDialog> cancel) {
        // Not cancelable, so back and outside taps do nothing; the dialog leaves only through its
        // buttons, which each pass this wrapper so the callback can call dismiss.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(errorInfo)
                .setCancelable(false)
                .setPositiveButton(R.string.wbx_sdk_try_again, (d, w) -> confirm.accept(this))
                .setNegativeButton(R.string.wbx_sdk_cancel, (d, w) -> cancel.accept(this))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
