package com.jallalia.lib.widget.dialog

import androidx.fragment.app.FragmentActivity

/**
 * A confirm / cancel dialog for what can't be undone: its confirm asks once more ("sure?") and the
 * confirm listener runs only when that is confirmed too.
 */
class SecondConfirmDialog {

    private val first = ConfirmCancelDialog()
    private var title: String = ""
    private var confirmListener: (() -> Unit)? = null

    fun setTitle(title: String): SecondConfirmDialog {
        this.title = title
        first.setTitle(title)
        return this
    }

    fun setConfirm(confirm: String): SecondConfirmDialog {
        first.setConfirm(confirm)
        return this
    }

    fun setConfirmListener(confirmListener: () -> Unit): SecondConfirmDialog {
        this.confirmListener = confirmListener
        return this
    }

    /** Shows the first question over activity; its confirm brings the second. */
    fun show(activity: FragmentActivity) {
        first.setConfirmListener {
            ConfirmCancelDialog().setTitle(title)
                .setContent(activity.getString(com.jallalia.lib.R.string.second_confirm_sure))
                .setConfirmListener { confirmListener?.invoke() }
                .show(activity.supportFragmentManager)
        }.show(activity.supportFragmentManager)
    }
}
