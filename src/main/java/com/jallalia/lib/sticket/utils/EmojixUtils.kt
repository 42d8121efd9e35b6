package com.jallalia.lib.sticket.utils

import android.view.View
import android.widget.TextView

/**
 * Text views that show emoji. The emoji are Unicode ones, drawn by the system font; their glyphs
 * stand taller than letters, so a wrapped view gets the extra line spacing that keeps them
 * unclipped. Emoji keys such as "[cat]" are found by cn.nekocode.emojix.EmojixUtils.getKeyByV.
 */
object EmojixUtils {

    /**
     * Prepares view for emoji: extra (a share of the text size, 0.2 by default) is added between
     * the lines.
     */
    @JvmStatic
    @JvmOverloads
    fun wrapView(view: View?, extra: Double = 0.2) {
        if (view !is TextView) return
        view.setLineSpacing((view.textSize * extra).toFloat(), 1f)
        view.includeFontPadding = true
    }
}
