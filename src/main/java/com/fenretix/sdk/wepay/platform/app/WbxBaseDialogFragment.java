/*
 * An abstract DialogFragment that adds no behaviour of its own and keeps a public no-argument
 * constructor.
 */
package com.fenretix.sdk.wepay.platform.app;

import androidx.fragment.app.DialogFragment;

/** The SDK's dialogs. */
public abstract class WbxBaseDialogFragment extends DialogFragment {
    public WbxBaseDialogFragment() {
    }
}
