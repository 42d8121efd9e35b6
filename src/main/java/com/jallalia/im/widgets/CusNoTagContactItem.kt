package com.jallalia.im.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.imageload.ImageLoader

/**
 * A contact row without a letter header: the icon, the name over a second line, then the views the
 * layout puts inside it (a button, say).
 */
class CusNoTagContactItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val field = TextView(context).apply { setTextColor(Color.BLACK) }
    private val value = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(size, size))
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(field)
            addView(value)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setIconUrl(url: String?) {
        ImageLoader.loadAvatar(url, icon)
    }

    /** The second line stays on one line. */
    fun setFileSingleLine() {
        value.isSingleLine = true
    }

    fun setFieldAndValue(fieldText: CharSequence?, valueText: CharSequence?) {
        field.text = fieldText
        value.text = valueText
    }
}
