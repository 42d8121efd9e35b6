package com.jallalia.lib.red.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an amount typed in yuan well formed: a leading "." becomes "0.", a leading zero is
 * dropped before another digit, and no more than two decimals stay.
 */
class PriceInputTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        var fixed = text
        if (fixed.startsWith(".")) fixed = "0$fixed"
        if (fixed.length > 1 && fixed.startsWith("0") && fixed[1] != '.') fixed = fixed.substring(1)
        val dot = fixed.indexOf('.')
        if (dot >= 0 && fixed.length - dot - 1 > 2) fixed = fixed.substring(0, dot + 3)
        if (fixed != text) {
            editText.setText(fixed)
            editText.setSelection(fixed.length)
        }
    }
}
