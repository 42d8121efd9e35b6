package com.jallalia.lib.utlis

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.jallalia.lib.R

/**
 * Shows a loading, empty or network-error state in the place of a content view, and puts the
 * content back with restore().
 */
class LoadViewHelper(private val content: View) {
    private val context = content.context
    private var current: View = content

    /** The empty state: a picture over a line of text (setImageEmpty), or the layout of setEmptyVewRes. */
    var emptyView: View = TextView(context).apply { gravity = Gravity.CENTER }
        private set

    fun setImageEmpty(imageRes: Int, text: String) {
        emptyView = TextView(context).apply {
            gravity = Gravity.CENTER
            this.text = text
            setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0)
        }
    }

    fun setEmptyVewRes(layoutRes: Int) {
        emptyView = LayoutInflater.from(context).inflate(layoutRes, null)
    }

    fun showLoading() = show(ProgressBar(context))

    fun showEmpty() = show(emptyView)

    /** The network-error state; a tap on it calls retry. */
    fun showInputNetWorkError(retry: (View) -> Unit) = show(TextView(context).apply {
        gravity = Gravity.CENTER
        setText(R.string.txt_net_error)
        setOnClickListener(retry)
    })

    fun restore() = show(content)

    private fun show(view: View) {
        if (view === current) return
        val parent = current.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(current)
        val params = current.layoutParams
        parent.removeViewAt(index)
        (view.parent as? ViewGroup)?.removeView(view)
        parent.addView(view, index, params)
        current = view
    }
}
