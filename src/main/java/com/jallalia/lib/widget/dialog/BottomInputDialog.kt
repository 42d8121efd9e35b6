/*
 * Shows a bottom sheet with a title (hidden when null), a one-line input and cancel and confirm
 * buttons. The input is prefilled with content and its cursor placed at the end. The setters only
 * store values, and convertView reads them when the layout is inflated, so they take effect only
 * if set before show. Confirm hands the text to the input callback but never dismisses. Cancel
 * only dismisses. The dismiss listener is kept here rather than in the base class, and onDismiss
 * runs it.
 */
package com.jallalia.lib.widget.dialog

import android.content.DialogInterface
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallalia.lib.R

/**
 * A one-line text input across the bottom of the screen, under a title. Confirm hands the text to
 * the input callback, which closes the dialog when it is done with it; cancel only closes it.
 */
class BottomInputDialog : BaseNiceDialog() {

    private var title: String? = null
    private var hint: String? = null
    private var content: String? = null
    /**
     * True by default, so a blank input is passed on unless setNeedEmpty(false) is called.
     */
    private var needEmpty = true
    /**
     * 0 or below means no length limit is applied.
     */
    private var maxInputLength = 0
    private var inputCallback: ((String) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        // Set at construction so every instance already docks to the bottom when the base onStart
        // reads the flag.
        setShowBottom(true)
    }

    override fun intLayoutId(): Int = R.layout.widgets_dialog_bottom_input

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.getView<TextView>(R.id.tv_title).apply {
            text = title
            visibility = if (title == null) View.GONE else View.VISIBLE
        }
        val input = holder.getView<EditText>(R.id.et_input)
        // Assigning filters replaces any filters the layout gave the field with this single length
        // filter.
        if (maxInputLength > 0) input.filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
        input.hint = hint
        input.setText(content)
        // Puts the cursor after the prefilled text; with a null content the text is empty and the
        // position is 0.
        input.setSelection(input.text.length)
        holder.setOnClickListener(R.id.tv_cancel) { dismiss() }
        holder.setOnClickListener(R.id.tv_confirm) {
            val text = input.text.toString()
            // Without setNeedEmpty(true) a blank input is not taken.
            if (!needEmpty && text.isBlank()) return@setOnClickListener
            inputCallback?.invoke(text)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // setOnDismissListener is overridden, so the base listener is never set through it and
        // this call is the one that reports the dismiss.
        dismissListener?.invoke()
    }

    fun setTitle(title: String): BottomInputDialog {
        this.title = title
        return this
    }

    fun setHint(hint: String): BottomInputDialog {
        this.hint = hint
        return this
    }

    fun setContent(content: String): BottomInputDialog {
        this.content = content
        return this
    }

    /**
     * true: an empty input may be confirmed.
     */
    fun setNeedEmpty(needEmpty: Boolean): BottomInputDialog {
        this.needEmpty = needEmpty
        return this
    }

    fun setMaxInputLength(maxInputLength: Int): BottomInputDialog {
        this.maxInputLength = maxInputLength
        return this
    }

    fun setInputCallback(inputCallback: (String) -> Unit): BottomInputDialog {
        this.inputCallback = inputCallback
        return this
    }

    /**
     * Returns BaseNiceDialog, so a chain continuing after this call no longer has the
     * BottomInputDialog setters.
     */
    override fun setOnDismissListener(listener: () -> Unit): BaseNiceDialog {
        dismissListener = listener
        return this
    }
}
