package com.jallalia.lib.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog made of one layout: subclasses name it and fill its views in convertView. Shown
 * centred, or across the bottom of the screen after setShowBottom(true).
 */
abstract class BaseNiceDialog : DialogFragment() {

    private var showBottom = false

    abstract fun intLayoutId(): Int

    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(intLayoutId(), container, false)
        convertView(ViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val lp = window.attributes
        if (showBottom) {
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
        } else {
            lp.gravity = Gravity.CENTER
        }
        window.attributes = lp
    }

    fun setShowBottom(showBottom: Boolean): BaseNiceDialog {
        this.showBottom = showBottom
        return this
    }

    /**
     * false: neither an outside tap nor the back key closes the dialog.
     */
    open fun setOutCancel(outCancel: Boolean): BaseNiceDialog {
        isCancelable = outCancel
        return this
    }

    private var dismissListener: (() -> Unit)? = null

    /** Told when the dialog goes away, by any route. */
    open fun setOnDismissListener(listener: () -> Unit): BaseNiceDialog {
        dismissListener = listener
        return this
    }

    /** listener.dismiss() runs when the dialog closes. */
    fun setDismissListener(listener: DialogInterface): BaseNiceDialog = setOnDismissListener { listener.dismiss() }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    fun show(manager: FragmentManager): BaseNiceDialog {
        show(manager, javaClass.simpleName)
        return this
    }
}
