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
    /** Shows the dialog over the activity context is. */
    fun show(context: Context) {
        (context as? androidx.fragment.app.FragmentActivity)?.let { show(it.supportFragmentManager) }
    }

    /** true: no dimmed background behind the dialog. */
    fun setTranslucent(translucent: Boolean): ProgressDialog {
        dialog?.window?.setDimAmount(if (translucent) 0f else 0.5f)
        return this
    }

    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        private var current: ProgressDialog? = null

        fun getInstance(): ProgressDialog = current ?: ProgressDialog().also { current = it }

        // Both forms are called: instance and getInstance()
        val instance: ProgressDialog
            @JvmName("instance") get() = getInstance()
    }
}
