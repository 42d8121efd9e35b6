/*
 * Builds a horizontal row of a name label, a value that fills the remaining width aligned to the
 * end, and a text arrow, with an optional divider drawn over the children. android:text from the
 * layout becomes the name. setField and setValue return the row so calls can be chained, and the
 * getters read the views' current text back.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * A settings or detail row: the field's name on the left, its value on the right, an arrow after it.
 */
class CusUserItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val field = TextView(context)
    private val value = TextView(context).apply { gravity = Gravity.END }
    private val arrow = TextView(context).apply { text = " >" }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(field, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(value, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrow)
        // Only android:text is read; without it the name stays empty. The typed array is recycled
        // afterwards.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply { getText(0)?.let { setField(it.toString()) }; recycle() }
    }

    fun setField(text: String): CusUserItem {
        field.text = text
        return this
    }

    fun getField(): String = field.text.toString()

    fun setValue(text: String?): CusUserItem {
        value.text = text
        return this
    }

    fun getValue(): String = value.text.toString()

    /** colorRes a colour resource. */
    fun setFieldColor(colorRes: Int) = field.setTextColor(ContextCompat.getColor(context, colorRes))

    /** size in px. */
    fun setFieldTextSize(size: Number) = field.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())

    fun setValueColor(colorRes: Int) = value.setTextColor(ContextCompat.getColor(context, colorRes))

    /** style a Typeface style (Typeface.BOLD ...). */
    fun setValueTextStyle(style: Int) = value.setTypeface(Typeface.DEFAULT, style)

    fun setValueSingleLine(single: Boolean) = value.setSingleLine(single)

    fun setArrowVisibility(visible: Boolean) {
        arrow.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * A light grey paint for the one-pixel divider, which stays off until setLineVisibility(true).
     */
    private val linePaint = android.graphics.Paint().apply { color = 0xFFEEEEEE.toInt() }
    private var lineVisible = false

    /** A thin line along the row's bottom edge. */
    fun setLineVisibility(visible: Boolean) {
        lineVisible = visible
        // The flag is read only at draw time, so a redraw is requested to show or hide the line at
        // once.
        invalidate()
    }

    override fun dispatchDraw(canvas: android.graphics.Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children so the line sits on top along the last pixel row, e.g. y 99 to
        // 100 in a 100 px row.
        if (lineVisible) canvas.drawRect(0f, height - 1f, width.toFloat(), height.toFloat(), linePaint)
    }
}
