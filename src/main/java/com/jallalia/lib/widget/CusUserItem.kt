package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A settings row: its label (android:text) on the left, a value on the right (setValue). */
class CusUserItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val value = TextView(context).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val label = TextView(context).apply {
            val ns = "http://schemas.android.com/apk/res/android"
            val res = attrs?.getAttributeResourceValue(ns, "text", 0) ?: 0
            text = if (res != 0) context.getString(res) else attrs?.getAttributeValue(ns, "text")
        }
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setValue(text: String) {
        value.text = text
    }
}
