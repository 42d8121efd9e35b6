/*
 * Wrapper over Bugly: init sets the BuglyLog cache to 15 * 1024, the reportError variants wrap
 * causes in BuglyReportError and post them as caught exceptions, and d writes a debug log.
 */
package com.jallalia.lib.utlis

import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport

object BuglyHelper {

    fun init() {
        BuglyLog.setCache(15 * 1024)
    }


    fun reportError(cause: Throwable) {
        CrashReport.postCatchedException(BuglyReportError(cause = cause))
    }

    fun reportError(err: BuglyReportError) {
        CrashReport.postCatchedException(err)
    }

    fun reportError(errMsg: String, cause: Throwable) {
        CrashReport.postCatchedException(
            BuglyReportError(
                msg = errMsg,
                cause = cause
            )
        )
    }

    fun d(msg: String, tag: String = "BuglyHelper") {
        BuglyLog.d(tag, msg)
    }
}
