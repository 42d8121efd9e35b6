// Stand-in for Anko (org.jetbrains.anko), written for this app: dp/sp to pixels.
package org.jetbrains.anko

import android.content.Context
import android.util.TypedValue

fun Context.dip(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

fun Context.sp(value: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics).toInt()
