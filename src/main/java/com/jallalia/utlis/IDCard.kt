package com.jallalia.utlis

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The check of a mainland resident identity number (18 characters): IDCardValidate answers "" for a
 * valid one, else what is wrong with it.
 */
class IDCard {

    fun IDCardValidate(idCard: String): String {
        if (!Regex("^\\d{17}[\\dX]$").matches(idCard)) return "ID number must be 17 digits and a digit or X"
        val birth = idCard.substring(6, 14)
        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        val date = try { format.parse(birth) } catch (e: Exception) { null }
        if (date == null || date.time > System.currentTimeMillis() || birth < "19000101") return "ID number has a wrong birth date"
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * weights[it] }
        val check = "10X98765432"[sum % 11]
        return if (idCard[17] == check) "" else "ID number check character is wrong"
    }
}
