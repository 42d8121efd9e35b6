package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.widget.dialog.ProgressDialog

/**
 * Identical to showMoRedProgress; both use the same ProgressDialog singleton.
 */
fun showMoRedProgressAgain(context: Activity) {
    ProgressDialog.getInstance().showPro(context)
}
