package com.jallalia.lib.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A screen's title bar: a back arrow that closes the screen and the title in the middle.
 */
class CusAppActionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val title = TextView(context).apply { textSize = 17f }

    init {
        addView(TextView(context).apply {
            text = "<"
            textSize = 20f
            setPadding(32, 0, 32, 0)
            setOnClickListener { (context as? Activity)?.onBackPressed() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply { getText(0)?.let { title.text = it }; recycle() }
    }

    fun setTitleText(text: String) {
        title.text = text
    }
}
