package com.jallalia.encryptalbum.utils

import android.text.InputFilter
import android.widget.EditText

/** Input limits for names. */
object TextEmojiWatcherUtils {

    /** edit takes at most max characters and no emoji (surrogate pairs and symbol characters). */
    @JvmStatic
    fun textWatcher(edit: EditText, max: Int) {
        val noEmoji = InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val c = source[i]
                val type = Character.getType(c)
                if (!Character.isSurrogate(c) && type != Character.OTHER_SYMBOL.toInt()) kept.append(c)
                i++
            }
            if (kept.length == end - start) null else kept
        }
        edit.filters = arrayOf(noEmoji, InputFilter.LengthFilter(max))
    }
}
