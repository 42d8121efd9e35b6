/*
 * Builds a horizontal row of two text views: a field label sized to its text, and a value that
 * takes the remaining width and aligns to the end. The setters write straight into the two views.
 * Colours are resolved from a resource id through ContextCompat, and sizes are set in scaled sp.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * One row of a details list: a field name on the left and its value on the right.
 */
class CusTextItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tvField = TextView(context)
    private val tvValue = TextView(context)

    init {
        orientation = HORIZONTAL
        // 4 dp in pixels (8 px at density 2.0) pads the row top and bottom, and four times that
        // (32 px there) separates the value from the label.
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tvValue.gravity = Gravity.END
        addView(tvField, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(tvValue, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = padding * 4
        })
    }

    fun setField(field: CharSequence?) {
        tvField.text = field
    }

    fun setValue(value: CharSequence?) {
        tvValue.text = value
    }

    /**
     * @param colorRes a colour resource
     */
    fun setFieldColor(colorRes: Int) {
        tvField.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * @param size in sp
     */
    fun setFieldSize(size: Float) {
        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * @param size in sp
     */
    fun setValueSize(size: Float) {
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}
