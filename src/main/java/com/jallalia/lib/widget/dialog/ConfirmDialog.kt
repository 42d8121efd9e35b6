package com.jallalia.lib.widget.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.jallalia.lib.R

/**
 * A title, a text and one button. The button runs the confirm listener and closes the dialog.
 * A title or text that was never set is hidden; the button keeps its own text unless one is set.
 */
open class ConfirmDialog : BaseNiceDialog() {

    private var title: String? = null
    private var content: CharSequence? = null
    private var confirm: String? = null
    private var confirmListener: (() -> Unit)? = null
    protected var cancel: String? = null
    private var clickDismiss = true
    private var closeListener: (() -> Unit)? = null
    protected var cancelListener: (() -> Unit)? = null

    override fun intLayoutId(): Int = R.layout.dialog_confirm

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.getView<TextView>(R.id.tv_title).apply {
            text = title
            visibility = if (title == null) View.GONE else View.VISIBLE
        }
        holder.getView<TextView>(R.id.tv_content).apply {
            text = content
            visibility = if (content == null) View.GONE else View.VISIBLE
        }
        confirm?.let { holder.getView<TextView>(R.id.tv_confirm).text = it }
        holder.getView<TextView>(R.id.tv_confirm).apply { scaleX = confirmScale; scaleY = confirmScale; visibility = confirmVisibility }
        if (confirmColor != 0) holder.getView<TextView>(R.id.tv_confirm).setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), confirmColor))
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            if (clickDismiss) dismiss()
        }
    }

    fun setTitle(title: String): ConfirmDialog {
        this.title = title
        return this
    }

    fun setContent(content: CharSequence): ConfirmDialog {
        this.content = content
        return this
    }

    fun setConfirm(confirm: String): ConfirmDialog {
        this.confirm = confirm
        return this
    }

    private var confirmColor = 0

    /** The confirm button's text colour (a colour resource); 0: as laid out. */
    fun setConfirmTextColor(colorRes: Int): ConfirmDialog {
        this.confirmColor = colorRes
        return this
    }

    private var confirmScale = 1f
    private var confirmVisibility = android.view.View.VISIBLE

    /** The confirm button's size, 1 as laid out. */
    fun setConfirmBtnScale(scale: Float): ConfirmDialog {
        confirmScale = scale
        return this
    }

    fun setConfirmListener(confirmListener: () -> Unit): ConfirmDialog {
        this.confirmListener = confirmListener
        return this
    }

    /** The cancel button's text (ConfirmCancelDialog). */
    fun setCancel(cancel: String): ConfirmDialog {
        this.cancel = cancel
        return this
    }

    /** false: the button leaves the dialog open; the caller dismisses it. */
    fun setClickDismiss(clickDismiss: Boolean): ConfirmDialog {
        this.clickDismiss = clickDismiss
        return this
    }

    /**
     * true: shown across the bottom of the screen instead of centred.
     */
    fun setLayoutToBottom(toBottom: Boolean): ConfirmDialog {
        setShowBottom(toBottom)
        return this
    }

    /** Whether the dialog may be closed without its button (back); see setCloseListener. */
    fun setCloseVisible(visible: Boolean): ConfirmDialog {
        isCancelable = visible
        return this
    }

    /** Shows or hides the confirm button (View.VISIBLE, View.GONE). */
    fun setComfirmVisible(visibility: Int): ConfirmDialog {
        confirmVisibility = visibility
        return this
    }

    /** Runs when the dialog is closed without its button. */
    /** Run when the second button (ConfirmCancelDialog) is tapped. */
    fun setCancelListener(cancelListener: () -> Unit): ConfirmDialog {
        this.cancelListener = cancelListener
        return this
    }

    fun setCloseListener(closeListener: () -> Unit): ConfirmDialog {
        this.closeListener = closeListener
        return this
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        closeListener?.invoke()
    }
}
