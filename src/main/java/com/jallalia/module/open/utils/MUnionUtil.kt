package com.jallalia.module.open.utils

import com.tencent.mars.xlog.Mloger

/**
 * Web-site shares (MUnion) the user opens. There is no server to report them to, so they are
 * logged.
 */
class MUnionUtil private constructor() {

    fun recordShareContent(icon: String?, title: String?, content: String?, web: String?) {
        Mloger.d("网站分享打开 title=$title web=$web icon=$icon content=$content")
    }

    companion object {
        @JvmField
        val instance = MUnionUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
