package com.jallalia.lib.red.utils

import android.text.InputFilter
import android.widget.EditText

/**
 * The title (wish) of a red packet: at most 25 characters.
 */
object RedTitleInputHelper {
    private const val MAX_LENGTH = 25

    fun setupTitleInput(editText: EditText) {
        editText.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
    }
}
