package com.jallalia.lib.utlis

/**
 * Checks of what the user types.
 */
object ValidateUtils {

    /** A name in Chinese: two or more Han characters, a middle dot allowed between them. */
    @JvmStatic
    fun isChinese(text: String?): Boolean = text != null && Regex("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$").matches(text) && text.length >= 2
}
