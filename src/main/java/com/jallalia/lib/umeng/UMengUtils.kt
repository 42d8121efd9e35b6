package com.jallalia.lib.umeng

import com.jallalia.lib.utlis.BuglyHelper
import com.tencent.mars.xlog.Mloger

/**
 * Error reports: logged, and sent to the crash-report service.
 */
object UMengUtils {

    @JvmStatic
    @JvmOverloads
    fun reportError(msg: String, e: Throwable? = null) {
        Mloger.e("reportError $msg ${e ?: ""}")
        BuglyHelper.reportError(msg, e ?: Exception(msg))
    }
}
