package com.jallalia.lib.extend

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View.isGone(): Boolean = visibility == View.GONE

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * A click listener that drops the taps coming within a short time of the last one taken.
 */
fun View.setOnDebouncedClickListener(onClick: (View) -> Unit) {
    setOnClickListener { if (DebouncingUtils.isValid(it)) onClick(it) }
}

/**
 * Keeps the button enabled only while every one of inputs has text.
 */
fun android.widget.Button.setEmptyWithEnabled(vararg inputs: android.widget.EditText) {
    val check = { isEnabled = inputs.all { !it.text.isNullOrEmpty() } }
    inputs.forEach { it.addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable?) = check()
    }) }
    check()
}

/** The same, called with the button first. */
@JvmName("setEmptyWithEnabledOf")
fun setEmptyWithEnabled(button: android.widget.Button, vararg inputs: android.widget.EditText) = button.setEmptyWithEnabled(*inputs)

