package com.jallalia.lib.widget.dialog

import android.util.SparseArray
import android.view.View
import com.qmuiteam.qmui.layout.IQMUILayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * The views of a dialog's layout, each looked up once.
 */
class ViewHolder(val convertView: View) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById<View>(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence?) {
        getView<android.widget.TextView>(viewId).text = text
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener) {
        getView<View>(viewId).setOnClickListener(listener)
    }

    fun setVisibility(viewId: Int, visibility: Int) {
        getView<View>(viewId).visibility = visibility
    }

    /**
     * Rounds the corners of a QMUI layout in the dialog; radius in dp.
     */
    fun setLayoutParentRadius(viewId: Int, radius: Int) {
        val view = getView<View>(viewId)
        (view as IQMUILayout).radius = QMUIDisplayHelper.dp2px(view.context, radius)
    }
}
