package com.jallalia.lib.red.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * A whole number as typed, without a leading zero ("07" is refused); allowZero lets "0" itself be typed.
 */
class NoLeadingZeroInputFilter(private val allowZero: Boolean) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val ok = result.isEmpty() || (result == "0" && allowZero) || Regex("[1-9]\\d*").matches(result)
        return if (ok) null else ""
    }
}
