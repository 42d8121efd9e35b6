package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * The sender of file messages (MsgFile): the file at localPath is uploaded, the message stored and
 * shown meanwhile; then its body carries the file's address in place of its MD5. A body with an
 * address goes as it is.
 */
class IFileSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        val msgFile = try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgFile::class.java)
        } catch (e: Exception) {
            null
        }
        if (msgFile == null || msgFile.path.startsWith("http")) {
            back?.invoke(false)
            return
        }
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        val upType = if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHAT_FILE else UpEnum.CHAT_FILE
        FileUpLoadUtils.getInstance().uploadFile(upType, msgFile.localPath, object : FileUpLoadUtils.OnUpCallBack {
            override fun onStart(vararg path: String) {
                msg.sendStatus = SendStatus.sendUpLoadIng
                saveMessageInfo()
                eventChatReceiveMsg()
            }

            override fun onSuss(vararg path: String) = applyUploadedFile(msg, msgFile, arrayOf(*path))

            override fun onFail(errMsg: String) {
                updateMessage(sendStatus = SendStatus.sendFailData)
                notifyMessageOutTime()
            }
        })
    }
}
