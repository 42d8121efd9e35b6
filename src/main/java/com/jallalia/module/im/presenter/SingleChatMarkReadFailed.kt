/*
 * Single chat mark-read failure callback; it only logs and ignores the code, message and payload.
 */
package com.jallalia.module.im.presenter

import com.google.gson.JsonElement
import com.tencent.mars.xlog.Mloger

internal object SingleChatMarkReadFailed : Function3<Int, String, JsonElement?, Unit> {
    override fun invoke(code: Int, errMsg: String, element: JsonElement?) {
        Mloger.i("单聊mark_read标记失败")
    }

}
