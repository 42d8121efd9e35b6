package cn.nekocode.emojix.emoji

/**
 * An emoji key such as "[cat]" found in a text: it spans start (inclusive) to end (exclusive).
 */
data class EmojiKey(val start: Int, val end: Int, val value: String)
