package com.jallalia.lib.red.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * An amount in yuan as typed: digits with at most integerDigits before the point and decimalDigits
 * after it; an edit that would break this is refused.
 */
class PreciseAmountInputFilter(private val integerDigits: Int, private val decimalDigits: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val ok = Regex("\\d{0,$integerDigits}(\\.\\d{0,$decimalDigits})?").matches(result)
        return if (ok) null else ""
    }
}
