package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.R

/**
 * A screen's title bar with a subtitle under the title: back on the left, two actions (more2,
 * more) on the right. setAlphaListener hears the title area's alpha (1 while it shows).
 */
class CusAppActionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val back: TextView = TextView(context).apply { setText(R.string.cus_action_bar_back) }
    val title: TextView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 17f }
    val subtitle: TextView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 12f }
    val more: TextView = TextView(context)
    val more2: TextView = TextView(context).apply { visibility = GONE }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(back)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(more2)
        addView(more)
    }

    fun setTitleText(text: CharSequence?) {
        title.text = text
    }

    fun setAlphaListener(listener: (Float) -> Unit) {
        listener(alpha)
    }
}
