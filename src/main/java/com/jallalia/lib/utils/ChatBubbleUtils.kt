package com.jallalia.lib.utils

import android.graphics.Color

/**
 * The chat bubbles a user can pick (their bubbleId; 0 is the plain one): the text colour that reads
 * on each.
 */
object ChatBubbleUtils {

    // Bubble 1 to 6: light bubbles take the dark text, the dark ones white.
    private val textColors = intArrayOf(
        Color.parseColor("#252527"),
        Color.parseColor("#FFFFFF"),
        Color.parseColor("#5B3A00"),
        Color.parseColor("#FFFFFF"),
        Color.parseColor("#3D1F66"),
        Color.parseColor("#FFFFFF")
    )

    private val defaultColor = Color.parseColor("#252527")

    @JvmStatic
    fun getChatTextColor(bubbleId: Int): Int = textColors.getOrElse(bubbleId - 1) { defaultColor }
}
