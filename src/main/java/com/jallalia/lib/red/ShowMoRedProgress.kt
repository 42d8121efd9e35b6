package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.widget.dialog.ProgressDialog

/**
 * Shows the shared ProgressDialog over the given Activity.
 */
fun showMoRedProgress(context: Activity) {
    ProgressDialog.getInstance().showPro(context)
}
