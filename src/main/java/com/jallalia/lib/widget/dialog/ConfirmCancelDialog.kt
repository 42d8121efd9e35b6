package com.jallalia.lib.widget.dialog

import com.jallalia.lib.R

/**
 * A ConfirmDialog with a second button that closes it (and runs the cancel listener).
 */
class ConfirmCancelDialog : ConfirmDialog() {

    override fun intLayoutId(): Int = R.layout.dialog_confirm_cancel

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        super.convertView(holder, dialog)
        cancel?.let { holder.setText(R.id.tv_cancel, it) }
        holder.setOnClickListener(R.id.tv_cancel) {
            dismiss()
            cancelListener?.invoke()
        }
    }
}
