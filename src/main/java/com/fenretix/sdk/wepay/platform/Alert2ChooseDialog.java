/*
 * Builds and shows a non-cancelable AppCompat alert with a message and two buttons, and runs the
 * stored confirm or cancel callback when a button is clicked. The callbacks and the cancel-button
 * colour must be set before showMessage, because the click lambdas and the colour step read the
 * fields then. Each callback receives this object.
 */
package com.fenretix.sdk.wepay.platform;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenretix.utils.function.Consumer;

/** A question with two answers: the negative one (cancel) and the positive one (confirm). */
public class Alert2ChooseDialog {
    private Consumer<Alert2ChooseDialog> onConfirm;
    private Consumer<Alert2ChooseDialog> onCancel;
    /**
     * Null means the theme's own colour stays; the value is boxed so that "not set" can be told
     * apart from any int colour.
     */
    private Integer negativeTextColor;

    public Alert2ChooseDialog setOnConfirmClickListener(Consumer<Alert2ChooseDialog> l) {
        onConfirm = l;
        return this;
    }

    public Alert2ChooseDialog setOnCancleClickListener(Consumer<Alert2ChooseDialog> l) {
        onCancel = l;
        return this;
    }

    public void setNegativeTextColor(int color) {
        negativeTextColor = color;
    }

    public void showMessage(Activity activity, String msg, String negative, String positive) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(negative, (d, w) -> {
                    // A click with no callback set only closes the dialog.
                    if (onCancel != null) onCancel.accept(this);
                })
                .setPositiveButton(positive, (d, w) -> {
                    if (onConfirm != null) onConfirm.accept(this);
                })
                .show();
        // getButton can return a button only once the dialog has been shown, so the colour is
        // applied after show().
        if (negativeTextColor != null) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeTextColor);
    }
}
