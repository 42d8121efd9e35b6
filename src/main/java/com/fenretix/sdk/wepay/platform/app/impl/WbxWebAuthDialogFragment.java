/*
 * Builds an agreement dialog in code: a vertical layout holding a web view above a checkbox,
 * wrapped in an AlertDialog titled by getTitle. Subclasses supply the title, the page and the
 * hint. Callers set both button labels and listeners through the chained setters before the dialog
 * is created, because onCreateDialog reads them at that point. Each listener gets this fragment
 * and the checkbox state at the moment of the press.
 */
package com.fenretix.sdk.wepay.platform.app.impl;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenretix.utils.function.Consumer1;

/**
 * An agreement to accept: its title, its web page (getUri), a checkbox (getCheckboxHint) and two
 * buttons, whose listeners get the dialog and whether the box is ticked.
 */
public abstract class WbxWebAuthDialogFragment extends DialogFragment {
    private String cancelLabel;
    private String submitLabel;
    private Consumer1<DialogFragment, Boolean> cancelListener;
    private Consumer1<DialogFragment, Boolean> submitListener;

    public abstract String getTitle();

    public abstract Uri getUri();

    public abstract String getCheckboxHint();

    public WbxWebAuthDialogFragment setCancelListener(String label, Consumer1<DialogFragment, Boolean> listener) {
        cancelLabel = label;
        cancelListener = listener;
        return this;
    }

    public WbxWebAuthDialogFragment setSubmitListener(String label, Consumer1<DialogFragment, Boolean> listener) {
        submitLabel = label;
        submitListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(requireContext());
        webView.loadUrl(getUri().toString());
        // Height 0 with weight 1 gives the page all the space left over, so the checkbox stays
        // visible however long the page is.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        CheckBox checkBox = new CheckBox(requireContext());
        checkBox.setText(getCheckboxHint());
        content.addView(checkBox);
        // Back and taps outside do not close the dialog, so the user can leave it only through a
        // button.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(getTitle())
                .setView(content)
                .setNegativeButton(cancelLabel, (d, w) -> {
                    // A missing listener is skipped, and the press still closes the dialog, as
                    // AlertDialog buttons dismiss it.
                    if (cancelListener != null) cancelListener.accept(this, checkBox.isChecked());
                })
                .setPositiveButton(submitLabel, (d, w) -> {
                    if (submitListener != null) submitListener.accept(this, checkBox.isChecked());
                })
                .create();
    }
}
