/*
 * Offers a string emoji check and a device check, each logging through Mloger.
 */
package com.jallalia.lib.red.extend

import android.os.Build
import com.jallalia.utlis.extend.isOppo
import com.jallalia.utlis.extend.isVivo
import com.tencent.mars.xlog.Mloger
import java.util.regex.Pattern

/**
 * Covers U+1F000–U+1F7FF as surrogate pairs plus U+2600–U+27FF.
 */
val pattern: Pattern =
    Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]")

fun String.hasEmoji(): Boolean {
    Mloger.d(this)
    val matcher = pattern.matcher(this)
    // find succeeds on the first match anywhere, so one emoji suffices.
    return matcher.find();
}

// Always returns true; the manufacturer checks do not change the result.
fun couldHasEmoji(): Boolean {
    Mloger.d(Build.MANUFACTURER + " , " + android.os.Build.VERSION.SDK_INT + " ," + android.os.Build.VERSION.RELEASE)
    return if (isOppo()) {
        true
    } else isVivo() || true
}
