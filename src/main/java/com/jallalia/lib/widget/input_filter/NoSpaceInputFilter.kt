package com.jallalia.lib.widget.input_filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops the spaces from what is typed or pasted.
 */
class NoSpaceInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        return if (text.contains(' ')) text.toString().replace(" ", "") else null
    }
}
