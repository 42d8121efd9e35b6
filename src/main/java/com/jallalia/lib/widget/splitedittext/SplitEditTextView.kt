package com.jallalia.lib.widget.splitedittext

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A fixed-length code field (a 6-digit pay password, hidden): once it is full the listener gets
 * what was typed.
 */
class SplitEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var listener: OnInputListener? = null
    private val length = 6
    private val normalColor = textColors

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(length))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setTextColor(normalColor)
                listener?.onInput(s.toString())
                if (s != null && s.length == length) {
                    listener?.onInputFinished(s.toString())
                    listener?.onSucc(s.toString())
                }
            }
        })
    }

    fun setOnInputListener(listener: OnInputListener?) {
        this.listener = listener
    }

    /** Shows what was typed as refused (in red) until it is changed. */
    fun showError() {
        setTextColor(Color.RED)
    }
}
