/*
 * Handles upload events for a voice message. At start and on success it writes the given path into
 * the MsgVoice and serializes it back into the message body. On failure it marks the message
 * failed and fires the timeout event. Only onSuss reports success through back.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.tencent.mars.xlog.Mloger

internal class VoiceSendCallback(
        private val msg: IMBeanMessage,
        private val sender: IVoiceSend,
        private val voice: MsgVoice?
) : FileUpLoadUtils.OnUpCallBack {

    /**
     * 音频文件异步上传
     */
    override fun onStart(vararg path: String) {
        val filePath = path[0]
        if (filePath != null) {
            // voice must be non-null whenever a path arrives, or the !! throws.
            voice!!.apply {
                this.path = filePath
                msg.msg = JsonUtils.getJsonStr(this)
            }
        }
        // At start, only the stored row's audio play URL is updated, found by dbId, which must
        // already be set on msg.
        IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId,audioPLayUrl = msg.msg)
        sender.eventChatRefresh()
    }

    /**
     * 上传成功
     */
    override fun onSuss(vararg path: String) {
        Mloger.e("上传完成-----------------")
        val filePath = path[0]
        if (filePath != null) {
            voice!!.let {
                it.path = filePath
                msg.msg = JsonUtils.getJsonStr(it)
            }
        }

        // The status moves to sendIng with the new body before back(true) lets the caller
        // continue.
        sender.updateMessage(msg.msg, SendStatus.sendIng)
        sender.eventChatRefresh()
        sender.back?.invoke(true) }

    /**
     * 失败
     */
    override fun onFail(errMsg: String) {
        sender.updateMessage(sendStatus = SendStatus.sendFailData)
        sender.eventEventMsgOutTime()
    }
}
