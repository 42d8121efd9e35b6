package com.jallalia.utlis

import com.jallalia.lib.utlis.IntlUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * The server's clock. Nothing in the app reports a server time, so it follows the device clock.
     */
    @JvmStatic
    fun getServerMillis(): Long = System.currentTimeMillis()

    /**
     * The language the app shows (IntlUtils).
     */
    @JvmStatic
    fun getLocaleProvider(): ILocaleProvider = IntlUtils

    /**
     * A call's length in seconds as mm:ss, or H:mm:ss from one hour on.
     */
    @JvmStatic
    fun getTimeByDate(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    @JvmStatic
    fun millis2String(millis: Long): String = SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(Date(millis))

    /**
     * 1 when date1 is later than date2, -1 when earlier, 0 when the same or either can't be read
     * (both as yyyy-MM-dd HH:mm:ss).
     */
    @JvmStatic
    fun compareDateString(date1: String?, date2: String?): Int {
        val format = SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault())
        return try {
            format.parse(date1 ?: "")!!.compareTo(format.parse(date2 ?: "")!!)
        } catch (e: Exception) {
            0
        }
    }
}
