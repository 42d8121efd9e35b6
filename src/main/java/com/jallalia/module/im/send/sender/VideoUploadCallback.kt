package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils

/**
 * The upload of a video message (FileUpLoadUtils.uploadVideoFile): the message is stored and shown
 * with the moved video and its cover, then carries the video's and the cover's addresses and goes
 * out; a failed upload marks it failed.
 */
internal class VideoUploadCallback(
    private val msgVideo: MsgVideo,
    private val msg: IMBeanMessage,
    private val sender: IVideoSend
) : FileUpLoadUtils.OnUpCallBack {

    override fun onStartReturnKey(vararg path: String): Long {
        setPaths(path[0], path[1])
        msg.sendStatus = SendStatus.sendUpLoadIng
        sender.saveMessageInfo()
        sender.eventChatReceiveMsg()
        return msg.dbId
    }

    override fun onSuss(vararg path: String) {
        setPaths(path[0], path[1])
        msg.sendStatus = SendStatus.sendIng
        sender.updateMessage(msg.msg, SendStatus.sendIng)
        sender.eventChatRefresh()
        sender.back?.invoke(true)
    }

    override fun onFail(errMsg: String) {
        sender.updateMessage(sendStatus = SendStatus.sendFailData)
        VideoSendFailTask(sender)()
    }

    private fun setPaths(video: String, snapshot: String) {
        msgVideo.videoPath = video
        msgVideo.snapshot = snapshot
        msg.msg = JsonUtils.getJsonStr(msgVideo)
    }
}
