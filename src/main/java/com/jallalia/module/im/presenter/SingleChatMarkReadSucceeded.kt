/*
 * Single chat mark-read success callback that only logs a fixed line.
 */
package com.jallalia.module.im.presenter

import com.tencent.mars.xlog.Mloger

internal object SingleChatMarkReadSucceeded : Function2<Int?, String, Unit> {
    override fun invoke(code: Int?, msg: String) {
        Mloger.i("单聊mark_read标记成功")
    }
}
