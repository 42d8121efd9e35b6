package com.jallalia.lib.utlis

/**
 * Error reports of the app's own: the analytics SDK is not part of the app, so they go to the
 * crash reports (BuglyHelper).
 */
object UMengUtils {

    @JvmStatic
    fun reportError(msg: String) = BuglyHelper.reportError(BuglyReportError(msg = msg))
}
