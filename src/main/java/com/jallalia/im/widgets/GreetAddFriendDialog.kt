/*
 * Collects a greeting in a dialog. Confirm passes the typed text to onConfirm and then dismisses;
 * cancel only dismisses. Both paths, and any other dismissal, end in the dismiss callback, so
 * after a confirm it runs after onConfirm.
 */
package com.jallalia.im.widgets

import android.content.DialogInterface
import android.widget.EditText
import com.jallalia.im.R
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder

/**
 * Asks for the greeting sent with a friend request; confirm hands it over, and closing the dialog
 * either way calls the dismiss listener.
 */
class GreetAddFriendDialog : BaseNiceDialog() {

    private var onConfirm: ((String) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    override fun intLayoutId(): Int = R.layout.dialog_greet_add_friend

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.setOnClickListener(R.id.tv_confirm) {
            onConfirm?.invoke(holder.getView<EditText>(R.id.et_greet).text.toString())
            dismiss()
        }
        holder.setOnClickListener(R.id.tv_cancel) { dismiss() }
    }

    /**
     * Returns this so both setters can be chained before the dialog is shown.
     */
    fun setOnConfirm(onConfirm: (String) -> Unit): GreetAddFriendDialog {
        this.onConfirm = onConfirm
        return this
    }

    fun setOnDismiss(onDismiss: () -> Unit): GreetAddFriendDialog {
        this.onDismiss = onDismiss
        return this
    }

    /**
     * The listener runs after the base class has handled the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }
}
