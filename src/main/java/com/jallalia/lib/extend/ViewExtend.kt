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
