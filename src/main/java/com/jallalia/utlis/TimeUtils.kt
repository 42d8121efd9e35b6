package com.jallalia.utlis

import com.jallalia.lib.utlis.IntlUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * The server's clock. Nothing in the app reports a server time, so it follows the device clock.
     */
    @JvmStatic
    fun getServerMillis(): Long = System.currentTimeMillis()

    /** How many whole units (unit in ms, e.g. 86400000 a day) lie between millis and now. */
    @JvmStatic
    fun getTimeSpanByNow(millis: Long, unit: Int): Long = Math.abs(getServerMillis() - millis) / unit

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

    /**
     * The time between time1 and time2 (yyyy-MM-dd HH:mm:ss) in its largest precision units of
     * days, hours, minutes and seconds, e.g. "1h 5min"; "" if either does not parse.
     */
    @JvmStatic
    fun getFitTimeSpan(time1: String, time2: String, precision: Int): String {
        val format = SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault())
        val span = try {
            Math.abs(format.parse(time2)!!.time - format.parse(time1)!!.time) / 1000
        } catch (e: Exception) {
            return ""
        }
        val units = listOf(86400L to "d", 3600L to "h", 60L to "min", 1L to "s")
        var rest = span
        val parts = mutableListOf<String>()
        for ((size, name) in units) {
            if (parts.size == precision) break
            val n = rest / size
            rest %= size
            if (n > 0 || (parts.isEmpty() && size == 1L)) parts.add("$n$name")
        }
        return parts.joinToString(" ")
    }

    @JvmStatic
    fun millis2String(millis: Long): String = SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(Date(millis))

    /** A length of time as minutes and seconds, "mm:ss". */
    const val LOCALE_FORMAT_HM = "mm:ss"


    @JvmStatic
    fun millis2String(millis: Long, format: java.text.DateFormat): String = format.format(Date(millis))

    /** A month, "yyyy-MM". */
    const val LOCALE_FORMAT_MOUTH = "yyyy-MM"

    /** The last day (28..31) of the month that millis falls in. */
    @JvmStatic
    fun getMonthEndDay(millis: Long): Int =
        java.util.Calendar.getInstance().apply { timeInMillis = millis }.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun millis2String(millis: Number, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis.toLong()))

    @JvmStatic
    fun millis2Date(millis: Long): Date = Date(millis)

    /**
     * A yyyy-MM-dd HH:mm:ss text as a Date; the epoch when it can't be read.
     */
    @JvmStatic
    fun string2Date(time: String?): Date = try {
        SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time ?: "") ?: Date(0)
    } catch (e: Exception) {
        Date(0)
    }

    /**
     * (millis1 - millis2) counted in units of unit milliseconds.
     */
    @JvmStatic
    fun getTimeSpan(millis1: Long, millis2: Long, unit: Long): Long = (millis1 - millis2) / unit

    /**
     * The time a chat shows for a message: the hour today, the day (and the hour, when withTime)
     * before that, with the year for another year.
     */
    @JvmStatic
    fun getNewChatTime(millis: Long, withTime: Boolean): String {
        val now = Calendar.getInstance().apply { timeInMillis = getServerMillis() }
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        val pattern = when {
            sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) -> "HH:mm"
            sameYear -> if (withTime) "MM-dd HH:mm" else "MM-dd"
            else -> if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
        }
        return millis2String(millis, pattern)
    }

    /** seconds as [minutes, seconds]: 95 gives [1, 35]. */
    @JvmStatic
    fun getMinAndSecond(seconds: Int) = intArrayOf(seconds / 60, seconds % 60)

    /**
     * A burn-after-reading time in seconds as words ("30秒", "5 min", "1 day").
     */
    @JvmStatic
    fun getDestroyStr(seconds: Int): String {
        val zh = getLocaleProvider().language.startsWith("zh")
        return when {
            seconds >= 86400 && seconds % 86400 == 0 -> "${seconds / 86400}" + if (zh) "天" else if (seconds == 86400) " day" else " days"
            seconds >= 3600 && seconds % 3600 == 0 -> "${seconds / 3600}" + if (zh) "小时" else " h"
            seconds >= 60 && seconds % 60 == 0 -> "${seconds / 60}" + if (zh) "分钟" else " min"
            else -> "$seconds" + if (zh) "秒" else " s"
        }
    }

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

    // The time as an HTTP date, e.g. "Tue, 03 Jun 2008 11:05:30 GMT".
    @JvmStatic
    fun formatRfc1123Date(millis: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }
            .format(Date(millis))

    /** Month and day: "03-05"; in English "Mar 5". */
    const val DEFAULT_FORMAT_MD = "MM-dd"
    const val DEFAULT_FORMAT_US_MD = "MMM d"
    /** A day of another year in English: "Mar 5, 2024". */
    const val LOCALE_FORMAT_DAY = "MMM d, yyyy"

    /** The day of millis as yyyy-MM-dd: the album groups its files by it. */
    @JvmStatic
    fun dateString(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))

    /** A time of another year: "2024-03-05 14:30". */
    const val LOCALE_FORMAT_CH_HM = "yyyy-MM-dd HH:mm"
    /** A time of this year: "03-05 14:30". */
    const val LOCALE_FORMAT_CH_HM_NOYEAR = "MM-dd HH:mm"

    /** A yyyy-MM-dd HH:mm:ss text in milliseconds; 0 when it can't be read. */
    @JvmStatic
    fun string2Millis(time: String?): Long = string2Date(time).time

    /** seconds as [minutes, seconds]. */
    @JvmStatic
    fun getMinAndSecond(seconds: Long) = longArrayOf(seconds / 60, seconds % 60)

    /** seconds as [hours, minutes, seconds]. */
    @JvmStatic
    fun getHourMinAndSecond(seconds: Long) = longArrayOf(seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /** Whether millis is on today's date (server time). */
    @JvmStatic
    fun isToday(millis: Long): Boolean = dateString(millis) == dateString(getServerMillis())

    @JvmStatic
    fun isThisYear(millis: Long): Boolean {
        val now = Calendar.getInstance().apply { timeInMillis = getServerMillis() }
        return Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.YEAR) == now.get(Calendar.YEAR)
    }

    /** Now (server time) in the given pattern. */
    @JvmStatic
    fun getNowString(pattern: String = DEFAULT_PATTERN): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(getServerMillis()))

    /** The start (00:00 of the 1st) of the month that millis falls in. */
    @JvmStatic
    fun getMonthStartTime(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The start of the month before the one that millis falls in. */
    @JvmStatic
    fun getPreMonthStartTime(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = getMonthStartTime(millis)
        add(Calendar.MONTH, -1)
    }.timeInMillis
}
