package com.jallalia.utlis

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money arithmetic done in BigDecimal, so cents don't drift.
 */
object BigDecimalUtils {

    // v1 / v2 to 10 places; 0 when v2 is 0.
    @JvmStatic
    fun divide(v1: Double, v2: Double): Double {
        if (v2 == 0.0) return 0.0
        return BigDecimal(v1.toString()).divide(BigDecimal(v2.toString()), 10, RoundingMode.HALF_UP).toDouble()
    }

    @JvmStatic
    fun multiply(v1: Double, v2: Double): Double =
        BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).toDouble()

    // v to scale places, rounded half up.
    fun round(v: Double, scale: Int): Double = BigDecimal(v.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()

    // v with two decimals, rounded half up: 1.005 gives "1.01".
    @JvmStatic
    fun roundTwo(v: Double): String = BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()

    // v1 / v2 to scale places; 0 when v2 is 0.
    @JvmStatic
    fun divide(v1: Double, v2: Int, scale: Int): Double {
        if (v2 == 0) return 0.0
        return BigDecimal(v1.toString()).divide(BigDecimal(v2), scale, RoundingMode.HALF_UP).toDouble()
    }

    @JvmStatic
    fun multiply(v1: Double, v2: Int): Double = multiply(v1, v2.toDouble())

    // A file size in bytes as K, or as M from 1024 K on, to 2 places.
    @JvmStatic
    fun byteToK(size: Long): String {
        val k = size / 1024.0
        return if (k < 1024) roundTwo(k) + "K" else roundTwo(k / 1024) + "M"
    }
}
