package com.jallalia.lib.framework.widget.adapter.base

import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row's holder: its views, each looked up once, and short setters for them.
 */
class ViewHolder(val convertView: View) : RecyclerView.ViewHolder(convertView) {

    private val views = SparseArray<View>()

    /**
     * The row's view viewId; null when the row's layout has none, which callers check with ?.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): ViewHolder {
        (getView<View>(viewId) as Checkable).isChecked = checked
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setBackgroundRes(viewId: Int, resId: Int): ViewHolder {
        getView<View>(viewId).setBackgroundResource(resId)
        return this
    }

    fun setTextColorRes(viewId: Int, colorRes: Int): ViewHolder {
        getView<TextView>(viewId).setTextColor(androidx.core.content.ContextCompat.getColor(convertView.context, colorRes))
        return this
    }

    fun setTag(viewId: Int, tag: Any?): ViewHolder {
        getView<View>(viewId).tag = tag
        return this
    }

    /**
     * The listener gets the view as the type asked for.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> setOnClickListener(viewId: Int, listener: (T) -> Unit): ViewHolder {
        getView<View>(viewId).setOnClickListener { listener(it as T) }
        return this
    }

    /** The listener gets the view; for callers that name no view type. */
    @JvmName("setOnViewClickListener")
    fun setOnClickListener(viewId: Int, listener: (View) -> Unit): ViewHolder {
        getView<View>(viewId).setOnClickListener { listener(it) }
        return this
    }

    fun setOnLongClickListener(viewId: Int, listener: View.OnLongClickListener): ViewHolder {
        getView<View>(viewId).setOnLongClickListener(listener)
        return this
    }
}
