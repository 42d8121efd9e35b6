package com.jallalia.lib.extend

import android.view.View

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View.isGone(): Boolean = visibility == View.GONE
