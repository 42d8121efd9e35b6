/*
 * Hides the shared ProgressDialog instance that showMoRedProgress opens.
 */
package com.jallalia.lib.red

import com.jallalia.lib.widget.dialog.ProgressDialog

fun dismissOpenSingleRedProgress() {
    ProgressDialog.getInstance().dismiss()
}
