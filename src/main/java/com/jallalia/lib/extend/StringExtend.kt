package com.jallalia.lib.extend

/**
 * The part of this string from code point start to code point end (end not included), so that an
 * emoji is never cut in two.
 */
fun String.subStringByUnicode(start: Int, end: Int): String =
    substring(offsetByCodePoints(0, start), offsetByCodePoints(0, end))

/** The number of code points of this string (an emoji counts once). */
fun String.getUnicodeLength(): Int = com.jallalia.lib.utlis.AppTextUtils.getUnicodeLength(this)
