package com.jallalia.lib.file.extra

import android.text.TextUtils
import android.widget.TextView

/**
 * Shows name in textView, cut in the middle ("long_na…me.pdf") when it does not fit in width
 * pixels on each of the view's lines, so the start and the extension both stay readable.
 */
fun ellipsizeMiddleString(textView: TextView, name: String?, width: Float) {
    val text = name ?: ""
    if (width <= 0f) {
        textView.text = text
        return
    }
    val lines = textView.maxLines.coerceIn(1, 5)
    textView.text = TextUtils.ellipsize(text, textView.paint, width * lines, TextUtils.TruncateAt.MIDDLE)
}

/**
 * Whether path is a web address (http or https) rather than a local path or a digest.
 */
fun isNet(path: String?): Boolean =
    path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))
