package com.jallalia.lib.utlis

/** Checks of what users type. */
object ValidateUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    @JvmStatic
    fun isMobileNum(phone: String?): Boolean = phone != null && Regex("1\\d{10}").matches(phone)

    /** A number of another region: digits only, at most limit of them. */
    @JvmStatic
    fun isMobileNum(phone: String?, limit: Int): Boolean =
        phone != null && phone.isNotEmpty() && phone.length <= limit && phone.all { it.isDigit() }

    /** A name in Chinese: two or more Han characters, a middle dot allowed between them. */
    @JvmStatic
    fun isChinese(text: String?): Boolean = text != null && Regex("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$").matches(text) && text.length >= 2
}
