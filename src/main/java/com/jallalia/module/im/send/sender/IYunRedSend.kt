/*
 * Sends a red-packet chat message after deriving a CRC64 checksum from the packet's no field, and
 * passes that checksum to ChatMsgSendProxy along with the chat id, type and message.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.alibaba.sdk.android.oss.common.utils.CRC64
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy

class IYunRedSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        // Empty text and JSON that fails to parse both become null, so the elvis return sends
        // nothing in either case.
        val cardRed = (if (!TextUtils.isEmpty(msg.msg)) try {
            JsonUtils.getDefaultGson().fromJson(msg.msg, MsgAliPayRed::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } else {
            null
        }) ?: return


        var numberCrc64: Long = 0L
        val value = CRC64()
        cardRed.let {
            val no = it.no
            value.update(no.toByteArray(), no.length)
            numberCrc64 = value.value
        }
        ChatMsgSendProxy.getInstance().send(msg.chatId, msg.type, msg, numberCrc64)
    }
}
