package com.jallalia.lib.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A screen's title bar: a back arrow that closes the screen, the title in the middle, a subtitle
 * under it (hidden until used) and a "more" action on the right (android:hint its text, shown when
 * given).
 */
class CusAppActionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val title = TextView(context).apply { textSize = 17f }
    val subtitle = TextView(context).apply { textSize = 12f; visibility = GONE }
    val more = TextView(context).apply { setPadding(32, 0, 32, 0); gravity = Gravity.CENTER_VERTICAL; visibility = GONE }
    val back = TextView(context).apply {
        text = "<"
        textSize = 20f
        setPadding(32, 0, 32, 0)
        setOnClickListener { (context as? Activity)?.onBackPressed() }
    }
    /** A second action, left of more (shown when used). */
    val more2 = TextView(context).apply { setPadding(32, 0, 32, 0); gravity = Gravity.CENTER_VERTICAL; visibility = GONE }

    init {
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(subtitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))
        addView(more, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        addView(more2, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END).apply { marginEnd = 160 })
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint)).apply {
            getText(0)?.let { title.text = it }
            getText(1)?.let { more.text = it; more.visibility = VISIBLE }
            recycle()
        }
    }

    fun setTitleText(text: CharSequence?) {
        title.text = text
    }

    /** Told the title's opacity (0 to 1); the bar does not collapse, so it is fully shown. */
    fun setAlphaListener(listener: (Float) -> Unit) {
        listener(title.alpha)
    }
}
