package com.jallalia.im.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.imageload.ImageLoader

/**
 * A contact row: a check box (hidden unless asked for), the icon, the name with an optional second
 * line, an unread badge and the line under the row.
 */
class CusContactItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val check: CheckBox = CheckBox(context).apply { visibility = GONE; isClickable = false }
    private val icon = ImageView(context)
    private val field = TextView(context).apply { setTextColor(Color.BLACK) }
    private val value = TextView(context).apply { visibility = GONE }
    private val unRead = TextView(context).apply { visibility = GONE; setTextColor(Color.WHITE); setBackgroundColor(Color.RED) }
    private val line = View(context).apply { setBackgroundColor(Color.LTGRAY) }
    private val tag = TextView(context).apply { visibility = GONE }
    private val official = TextView(context).apply { visibility = GONE; setText(com.jallalia.module.im.R.string.im_official) }

    init {
        orientation = VERTICAL
        val size = (40 * resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        row.addView(check)
        row.addView(icon, LayoutParams(size, size))
        row.addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(field)
            addView(value)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(official)
        row.addView(unRead)
        addView(tag)
        addView(row)
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 1))
    }

    fun setField(text: CharSequence?) {
        field.text = text
    }

    fun setFieldColor(color: Int) {
        field.setTextColor(color)
    }

    fun setLineVisibility(visible: Boolean) {
        line.visibility = if (visible) VISIBLE else GONE
    }

    /** The unread count; 0 hides the badge. */
    fun setUnRead(count: Int) {
        unRead.visibility = if (count > 0) VISIBLE else GONE
        unRead.text = count.toString()
    }

    /** The name and a second line, each with its text size (sp) and colour resource. */
    fun setFieldAndValueForType(fieldText: CharSequence?, fieldSize: Int, fieldColor: Int, valueText: CharSequence?, valueSize: Int, valueColor: Int) {
        field.text = fieldText
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldSize.toFloat())
        field.setTextColor(ContextCompat.getColor(context, fieldColor))
        value.text = valueText
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueSize.toFloat())
        value.setTextColor(ContextCompat.getColor(context, valueColor))
        value.visibility = VISIBLE
    }

    fun setIconUrl(url: String?) {
        ImageLoader.loadAvatar(url, icon)
    }

    fun setIcon(res: Int) {
        icon.setImageResource(res)
    }

    /** The letter header above the row. */
    /** The letter of the group the row heads. */
    fun setItemTag(text: String?) {
        tag.text = text
    }

    /** The official-account mark after the name. */
    fun setOfficialVisible(visible: Boolean) {
        official.visibility = if (visible) VISIBLE else GONE
    }

    fun setItemTagVisibility(visible: Boolean) {
        tag.visibility = if (visible) VISIBLE else GONE
    }

    fun setCheckVisibility(visibility: Int) {
        check.visibility = visibility
    }
}
