package com.jallalia.lib.utlis

/**
 * Error reports of the app's own: the analytics SDK is not part of the app, so they go to the
 * crash reports (BuglyHelper).
 */
object UMengUtils {

    @JvmStatic
    fun reportError(msg: String) = BuglyHelper.reportError(BuglyReportError(msg = msg))

    /** The analytics SDK is not part of the app: a page's start is logged. */
    @JvmStatic
    fun pageStart(page: Int) = LogUtil.d("page start $page")

    @JvmStatic
    fun pageEnd(page: Int) = LogUtil.d("page end $page")

    /** A tap on "add friends through WeChat": 0 friends, 1 timeline; logged. */
    @JvmStatic
    fun onEventAddFrienForWXType(type: Int) = LogUtil.d("add friend through WeChat $type")
}
