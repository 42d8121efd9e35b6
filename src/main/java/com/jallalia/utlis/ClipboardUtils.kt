/*
 * Puts the text on the system clipboard as a plain-text clip labelled "text", replacing the
 * previous clip.
 */
package com.jallalia.utlis

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * The system clipboard.
 */
object ClipboardUtils {
    @JvmStatic
    fun copyText(text: CharSequence?) {
        val clipboard = Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
