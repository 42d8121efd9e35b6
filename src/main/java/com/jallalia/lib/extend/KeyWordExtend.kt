package com.jallalia.lib.extend

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** The colour a search keyword is marked with in results. */
private val KEY_WORD_COLOR = Color.parseColor("#00D394")

/**
 * Shows text in one line at most maxWidth px wide, each place that holds keyWord (any case)
 * coloured; keepKeyWord: a long text is cut at its start, so that the end (where a match of an
 * info line sits) stays in sight.
 */
fun TextView.showTextWithKeyWord(text: String, keyWord: String = "", maxWidth: Int = Int.MAX_VALUE, keepKeyWord: Boolean = false) {
    this.maxWidth = maxWidth
    setSingleLine()
    ellipsize = if (keepKeyWord) TextUtils.TruncateAt.START else TextUtils.TruncateAt.END
    val span = SpannableString(text)
    if (keyWord.isNotEmpty()) {
        var from = text.indexOf(keyWord, 0, true)
        while (from >= 0) {
            span.setSpan(ForegroundColorSpan(KEY_WORD_COLOR), from, from + keyWord.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = text.indexOf(keyWord, from + keyWord.length, true)
        }
    }
    setText(span)
}
