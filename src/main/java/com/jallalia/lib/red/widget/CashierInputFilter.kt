package com.jallalia.lib.red.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * A cashier's amount in yuan as typed: digits with at most two decimals; an edit that would break
 * this is refused.
 */
class CashierInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        return if (Regex("\\d*(\\.\\d{0,2})?").matches(result)) null else ""
    }
}
