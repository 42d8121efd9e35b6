package com.jallalia.lib.widget.dialog

import com.jallalia.lib.R

/**
 * Asks once more before a step that can't be undone (a delete): confirm runs the listener, cancel
 * only closes.
 */
class SecondConfirmDialog : ConfirmDialog() {

    override fun intLayoutId(): Int = R.layout.dialog_confirm_cancel

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        super.convertView(holder, dialog)
        holder.setOnClickListener(R.id.tv_cancel) { dismiss() }
    }
}
