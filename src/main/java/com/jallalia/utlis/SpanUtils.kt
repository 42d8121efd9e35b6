package com.jallalia.utlis

import android.widget.TextView

/**
 * Styled text for a TextView: with(textView) starts a builder (utilcode's SpanUtils) whose
 * appended parts take sizes and styles, and create() sets the text.
 */
object SpanUtils {
    @JvmStatic
    fun with(textView: TextView): com.blankj.utilcode.util.SpanUtils = com.blankj.utilcode.util.SpanUtils.with(textView)
}
