package com.jallalia.lib.widget.menu

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A small menu that pops up at a point of the screen (where a long press was); tapping an entry
 * reports its position and closes the menu.
 */
class FloatMenu(private val activity: Activity) {

    private var listener: ((View, Int) -> Unit)? = null
    private val list = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }
    private val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    /** The entries, each width pixels wide. */
    fun items(items: List<MenuItem>, width: Int) {
        list.removeAllViews()
        items.forEachIndexed { index, menuItem ->
            list.addView(TextView(activity).apply {
                text = menuItem.item
                setPadding(24, 24, 24, 24)
                setOnClickListener {
                    popup.dismiss()
                    listener?.invoke(it, index)
                }
            }, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun show(point: Point) {
        popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, point.x, point.y)
    }
}
