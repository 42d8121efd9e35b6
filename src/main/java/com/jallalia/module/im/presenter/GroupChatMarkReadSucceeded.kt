/*
 * Group chat mark-read success callback that only logs a fixed line.
 */
package com.jallalia.module.im.presenter

import com.tencent.mars.xlog.Mloger

internal object GroupChatMarkReadSucceeded : Function2<Int?, String, Unit> {
    override fun invoke(code: Int?, msg: String) {
        Mloger.i("群聊mark_read标记成功")
    }
}
