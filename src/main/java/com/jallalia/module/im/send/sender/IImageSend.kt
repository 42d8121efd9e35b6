/*
 * Sends an image message by uploading its image first, then moving the stored message through send
 * states. startMake either rejects the message or calls sendImageMess, which parses the MsgImage
 * JSON and starts the upload. The callback saves the sendUpLoadIng state and then either swaps in
 * the uploaded path or marks sendFailData. Each change is announced with a chat event.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.localf.LocalWithUrl
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger

class IImageSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        // When checkIsUpLoad is true for the message JSON, back gets false and no upload starts.
        if (MessageImageManager.checkIsUpLoad(msg.msg)) {
            back?.invoke(false)
        } else {
            sendImageMess()
        }
    }

    fun sendImageMess() {
        msg.extra = null
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        val json = msg.msg
        var parsed: MsgImage? = null
        if (!TextUtils.isEmpty(json)) {
            try {
                parsed = JsonUtils.defaultGson.fromJson(json, MsgImage::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Empty or unparseable JSON ends the send here without calling back or changing the
        // status.
        val data = parsed ?: return
        // Group conversations upload under GROUP_CHATIMG, and all other conversation types use
        // CHATIMG.
        FileUpLoadUtils.getInstance().uploadImageFile(if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG,
            data.url ?: "",
            msg.chatId,
            data.o.toBoolean(),
            object : FileUpLoadUtils.OnUpCallBack {

                // Marks the message as uploading, keeps the first path in extra, saves and
                // announces it, and returns its dbId to the uploader.
                override fun onStartReturnKey(vararg path: String): Long {
                    msg.sendStatus = SendStatus.sendUpLoadIng
                    msg.extra = path[0]
                    saveMessageInfo()
                    eventChatReceiveMsg()
                    return msg.dbId
                }

                override fun onSuss(vararg path: String) {
                    Mloger.e("-----------上传onSuss1  ${data.url}   ${path[0]}")
                    // Capture the local path before it is replaced by the uploaded URL
                    val url = data.url
                    mLaunchJob(mDefault) {
                        val file = GlideApp.with(BaseApp.instance())
                            .downloadOnly()
                            .load(LocalWithUrl(url, path[0]))
                            .submit()
                            .get()
                        Mloger.e("-----------上传onSuss1     ${file.absolutePath}   ")
                    }
                    // The job reads the captured url, so this overwrite does not change what it
                    // downloads. back is invoked without waiting for that job.
                    data.url = path[0]
                    msg.msg = JsonUtils.getJsonStr(data)
                    msg.sendStatus = SendStatus.sendIng
                    updateMessage(msg.msg, SendStatus.sendIng)
                    eventChatRefresh()
                    back?.invoke(true)
                }

                // Failure marks sendFailData and emits the out-time event, and back is not invoked
                // on this path.
                override fun onFail(errMsg: String) {
                    Mloger.e("-----------上传失败")
                    updateMessage(sendStatus = SendStatus.sendFailData)
                    eventEventMsgOutTime()
                }

            })
    }

}
