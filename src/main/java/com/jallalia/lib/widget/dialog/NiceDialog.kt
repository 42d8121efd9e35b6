/*
 * Builds a dialog from any layout id and a ViewConvertListener that fills its views, with no
 * subclass needed. The listener also hears onResume and onPause. setLayoutId has to come before
 * show, because inflation reads it.
 */
package com.jallalia.lib.widget.dialog

/**
 * A BaseNiceDialog put together by the caller: a layout and a listener that fills it.
 */
class NiceDialog : BaseNiceDialog() {

    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null

    override fun intLayoutId(): Int = layoutId

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        convertListener?.convertView(holder, dialog)
    }

    override fun onResume() {
        super.onResume()
        // resumeView takes a non-null root, so it is skipped when the dialog has no view.
        view?.let { convertListener?.resumeView(it, this) }
    }

    override fun onPause() {
        convertListener?.pauseView(view, this)
        super.onPause()
    }

    fun setLayoutId(layoutId: Int): NiceDialog {
        this.layoutId = layoutId
        return this
    }

    fun setConvertListener(convertListener: ViewConvertListener): NiceDialog {
        this.convertListener = convertListener
        return this
    }

    companion object {
        @JvmStatic
        fun init(): NiceDialog = NiceDialog()
    }
}
