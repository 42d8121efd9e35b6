package com.jallalia.lib.widget.dialog

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.R

/**
 * The app's one waiting dialog, shown over the current screen while a request runs.
 */
class ProgressDialog : BaseNiceDialog() {

    override fun intLayoutId(): Int = R.layout.dialog_progress

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
    }

    /**
     * Shows it on the given activity unless it is already showing; a context that is not a
     * FragmentActivity shows nothing.
     */
    fun showPro(context: Context) {
        if (isAdded) return
        (context as? FragmentActivity)?.let { show(it.supportFragmentManager) }
    }

    /**
     * Closes it if it is showing; it may already be closed, or never have been shown.
     */
    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        private var instance: ProgressDialog? = null

        fun getInstance(): ProgressDialog = instance ?: ProgressDialog().also { instance = it }
    }
}
