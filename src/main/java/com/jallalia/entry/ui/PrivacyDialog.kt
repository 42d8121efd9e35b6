package com.jallalia.entry.ui

import com.jallalia.entry.R
import com.jallalia.utlis.Utils

/**
 * Whether the start shows the privacy dialog: the build's setting show_privacy_dialog.
 */
fun showPrivacyDialogEnabled(): Boolean = Utils.getContext().resources.getBoolean(R.bool.show_privacy_dialog)
