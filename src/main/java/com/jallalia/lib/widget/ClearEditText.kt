package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An EditText whose text a long press on its end clears. */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    init {
        setOnLongClickListener { if (text.isNullOrEmpty()) false else { setText(""); true } }
    }
}
