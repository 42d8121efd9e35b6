package com.jallalia.lib.sticket.utils

/**
 * The Unicode emoji of the emoji tab, drawn by the system font: the faces (U+1F600–U+1F64F), the
 * further faces and hands (U+1F910–U+1F92F) and the gestures (U+1F44A–U+1F450). The list is built
 * on first use and dropped by release().
 */
class EmojixUnicodeUtils private constructor() {

    companion object {
        private val instance = EmojixUnicodeUtils()

        @JvmStatic
        fun get() = instance
    }

    private var emojis: List<String>? = null

    fun getEmojixString(): List<String> = emojis ?: buildList {
        for (range in listOf(0x1F600..0x1F64F, 0x1F910..0x1F92F, 0x1F44A..0x1F450)) {
            for (cp in range) add(String(Character.toChars(cp)))
        }
    }.also { emojis = it }

    fun release() {
        emojis = null
    }
}
