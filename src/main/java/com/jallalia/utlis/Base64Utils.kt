/*
 * Null input counts as empty, and encoding gives one line with no line breaks.
 */
package com.jallalia.utlis

import android.util.Base64

object Base64Utils {

    @JvmStatic
    fun encode(data: ByteArray?): String = Base64.encodeToString(data ?: ByteArray(0), Base64.NO_WRAP)

    @JvmStatic
    fun decode(data: String?): ByteArray = Base64.decode(data ?: "", Base64.DEFAULT)
}
