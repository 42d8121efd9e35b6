/*
 * Sends a text message that is too long to send directly by uploading the text as a file first.
 * startMake checks the length, and sendBigTextMessage either reuses an earlier upload or uploads
 * the text now. The message is saved locally as soon as the upload starts, and success is reported
 * through back only after the upload URL is stored.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger

/**
 * 纯文本信息大于指定长度的发送器
 */
class ITextSend(msg: IMBeanMessage) : ISend(msg) {

    /**
     * 开始发送信息
     */
    override fun startMake() {
        // Only text that checkMsgMaxLength accepts takes the upload path; any other text reports
        // false at once.
        if (MessageTextManager.getInstance().checkMsgMaxLength(msg.msg)) {
            sendBigTextMessage()
        } else {
            back?.invoke(false)
        }

    }

    /**
     * 发送信息
     */
    private fun sendBigTextMessage() {

        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)

        Mloger.e("-----------------" + msg.msg + "---------" + msg.sendStatus)

        // Returns early so the same text is not uploaded twice; the message is saved, success is
        // reported and the chat event fires, in that order.
        if (MessageTextManager.getInstance().checkMsgBigUpload(msg.msg)) {
            //说明文本已经上传到服务器，只需要替换文本内容重新发送就行了
            MessageTextManager.getInstance().changeTextDownStatus(msg)
            saveMessageInfo()
            back?.invoke(true)
            eventChatReceiveMsg()
            return
        }


        //上传这条txt文本
        FileUpLoadUtils.getInstance().uploadBigTxt(MessageTextManager.getInstance().getNeedUploadMsg(msg) ?: "", object : FileUpLoadUtils.OnUpCallBack {
            // Saving here, before the upload ends, lets the chat show the message while it
            // uploads.
            override fun onStart(vararg path: String) {
                //存储数据库到本地。
                saveMessageInfo()
                eventChatReceiveMsg()
            }

            // Only the first returned path is stored as the upload URL, and back(true) runs after
            // it is saved.
            override fun onSuss(vararg path: String) {
                MessageTextManager.getInstance().saveTxtUploadUrl(msg, path[0])
                back?.invoke(true)
            }

            // A failed upload marks the message failed and fires the timeout event; back is not
            // invoked.
            override fun onFail(errMsg: String) {
                updateMessage(sendStatus = SendStatus.sendFailData)
                eventEventMsgOutTime()
            }
        })
    }
}
