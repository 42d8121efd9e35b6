package com.jallalia.lib.utlis

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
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

    /** The empty state with a button under the text; a tap on it calls onClick. */
    fun setImageEmpty(imageRes: Int, text: String, btnText: String, onClick: (View) -> Unit) {
        emptyView = android.widget.LinearLayout(context).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                this.text = text
                setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0)
            })
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                this.text = btnText
                setOnClickListener(onClick)
            })
        }
    }

    fun setEmptyView(view: View?) {
        view?.let { emptyView = it }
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

    /** showInputNetWorkError with a View.OnClickListener. */
    fun showNetWorkError(retry: View.OnClickListener) = showInputNetWorkError { retry.onClick(it) }
    /** The same network-error state, as the lists call it. */
    fun showNetWorkError(retry: (View) -> Unit) = showInputNetWorkError(retry)

    fun restore() = show(content)

    /**
     * The content stays in the layout (hidden while a state shows, so its views are still found by
     * id): on the first change it moves into a frame that takes its place, and the states show in
     * that frame.
     */
    private fun show(view: View) {
        if (view === current) return
        val box = frame ?: wrap() ?: return
        if (current !== content) box.removeView(current)
        if (view !== content) {
            (view.parent as? ViewGroup)?.removeView(view)
            box.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        content.visibility = if (view === content) View.VISIBLE else View.GONE
        current = view
    }

    private var frame: FrameLayout? = null

    private fun wrap(): FrameLayout? {
        val parent = content.parent as? ViewGroup ?: return null
        val index = parent.indexOfChild(content)
        val params = content.layoutParams
        parent.removeViewAt(index)
        return FrameLayout(context).also {
            it.addView(content, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            parent.addView(it, index, params)
            frame = it
        }
    }
}
