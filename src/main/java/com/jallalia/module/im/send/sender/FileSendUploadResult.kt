/*
 * Applies a finished file upload to a message. It stores the uploaded path and server time in the
 * MsgFile, re-serializes it, persists the sendIng status, refreshes the chat and reports true.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.utlis.TimeUtils

internal fun IFileSend.applyUploadedFile(
    msg: IMBeanMessage,
    msgFile: MsgFile,
    path: Array<String>
) {
    // A message missing from the database leaves everything unchanged and never invokes back.
    IMManagerExt.instance.messageManager.getMessageByDBId(msg.dbId) ?: return
    msgFile.path = path[0]
    msgFile.ut = TimeUtils.getServerMillis()
    msg.msg = JsonUtils.getJsonStr(msgFile)
    msg.sendStatus = SendStatus.sendIng
    msg.createTime = TimeUtils.getServerMillis()
    this.updateMessage(msg.msg, SendStatus.sendIng)
    this.eventChatRefresh()
    this.back?.invoke(true)
}
