/*
 * Handles upload events for a location message's file. On start it saves the message with the
 * local path and returns its database id. On success it deletes the local file, puts the uploaded
 * URL into the location and reports success to the sender. On failure it marks the message failed.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

internal class LocationSendCallback(
        private val msg: IMBeanMessage,
        private val sender: ILocationSend,
        private val location: BeanLocation
) : FileUpLoadUtils.OnUpCallBack {

    /**
    开始上传路径->写入数据库->刷新聊天窗口
     */
    override fun onStartReturnKey(vararg path: String): Long {

        Mloger.d("================$path")
        msg.sendStatus = SendStatus.sendUpLoadIng
        // The local path goes into extra before saving, so the stored row refers to the file
        // during upload.
        msg.extra = path[0]
        msg.dbId = ChatMsgManager.saveMessageInfo(msg)
        sender.eventChatReceiveMsg()
        // The returned key is the database id that saveMessageInfo has just assigned.
        return msg.dbId
    }

    /**

    上传成功->刷新发送状态->刷新聊天窗口
     */

    override fun onSuss(vararg path: String) {
        //删除缓存发送成功
        val filePath =location.url
        // The local file is deleted first, and the gallery broadcast is then sent for that same
        // path.
        FileUtils.deleteFile(filePath)
        //刷新本地相册
        ImageUtils.sendBroadcastGalleryUp(BaseApp.instance(), File(filePath))
        // The first uploaded path replaces the local URL, and the location is serialized again
        // into the message body.
        location.url = path[0]
        msg.msg=  JsonUtils.getJsonStr(location)
        msg.sendStatus = SendStatus.sendIng
        //更新msg
        sender.updateMessage(msg.msg, SendStatus.sendIng)
        sender.eventChatRefresh()
        sender.back?.invoke(true)
    }

    /**
    上传失败->刷新发送状态
     */
    override fun onFail(errMsg: String) {
        Mloger.e("-----------上传失败")
        sender.updateMessage(sendStatus = SendStatus.sendFailData)
        // The timeout event runs in a job launched with MMain, not directly inside the callback.
        mLaunchJob(MMain) {
            sender.eventEventMsgOutTime()
        }
    }
}
