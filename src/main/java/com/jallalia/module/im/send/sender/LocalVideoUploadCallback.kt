package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils

/**
 * The compression of a picked video (FileUpLoadUtils.uploadLocalVideoFile): the message is stored
 * and shown as compressing with its cover and length; the compressed file then goes up as
 * IVideoSend.sendVideoMessage sends it (a file that was not compressed is copied, not moved).
 */
internal class LocalVideoUploadCallback(
    private val msgVideo: MsgVideo,
    private val msg: IMBeanMessage,
    private val sender: IVideoSend
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStartCompress(vararg path: String): Long {
        msgVideo.snapshot = path[1]
        path[2].toIntOrNull()?.let { msgVideo.duration = it }
        msg.msg = JsonUtils.getJsonStr(msgVideo)
        msg.sendStatus = SendStatus.sendCompression
        sender.saveMessageInfo()
        sender.eventChatReceiveMsg()
        return msg.dbId
    }

    override fun onEndCompress(vararg path: String) {
        val isMove = path[0] != msgVideo.videoPath
        msgVideo.videoPath = path[0]
        msg.msg = JsonUtils.getJsonStr(msgVideo)
        sender.sendVideoMessage(msg, isMove)
    }

    /** The upload itself reports to sendVideoMessage's VideoUploadCallback. */
    override fun onSuss(vararg path: String) {}

    override fun onFail(errMsg: String) {
        sender.updateMessage(sendStatus = SendStatus.sendFailData)
        LocalVideoSendFailTask(sender)()
    }
}
