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

    fun setConfirmTextColor(colorRes: Int): SecondConfirmDialog {
        first.setConfirmTextColor(colorRes)
        return this
    }

    fun setConfirmListener(confirmListener: () -> Unit): SecondConfirmDialog {
        this.confirmListener = confirmListener
        return this
    }

    /** Shows it over the activity context is. */
    fun show(context: android.content.Context) {
        (context as? FragmentActivity)?.let { show(it.supportFragmentManager) }
    }

    /** Shows the first question over fm's screen; its confirm brings the second. */
    fun show(fm: androidx.fragment.app.FragmentManager) {
        first.setConfirmListener {
            ConfirmCancelDialog().setTitle(title)
                .setContent(com.jallalia.utlis.Utils.getContext().getString(com.jallalia.lib.R.string.second_confirm_sure))
                .setConfirmListener { confirmListener?.invoke() }
                .show(fm)
        }.show(fm)
    }
}
