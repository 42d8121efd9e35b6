/*
 * Chooses how a video message is uploaded before it is sent. startMake parses the message body as
 * MsgVideo JSON and reports false when there is no video path or the body already holds an http(s)
 * link. Otherwise it uses the local upload path when compress is set or the file lies outside
 * SDCacheHelper's video directory, and the typed upload path for files inside it. Both upload
 * methods parse the body again and hand the message and this sender to an upload callback object.
 */
package com.jallalia.module.im.send.sender

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger

/**
 * 视频信息的发送器
 */
class IVideoSend(
        msg: IMBeanMessage,
        val compress: Boolean) : ISend(msg) {

    /**
     * 开始发送信息
     */
    override fun startMake() {
        // A blank or unparsable body gives null, which ends startMake with back(false).
        val msgVideo = if (!TextUtils.isEmpty(msg.msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson<MsgVideo>(msg.msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } else null
        Mloger.d("[IVideoSend]msgVideo = $msgVideo" +
                " [msg]" + msg.msg +
                " [compress]" + compress +
                " [videoPath]" + SDCacheHelper.getInstance().videoPath
        )
        if (msgVideo == null || TextUtils.isEmpty(msgVideo.videoPath)) {
            back?.invoke(false)
            return
        }
        // A link in the body means the video is already uploaded, so false leaves sending to the
        // caller without a new upload.
        if (msg.msg.contains("https://") || msg.msg.contains("http://")) {//已经上传过的，直接走发送消息逻辑
            back?.invoke(false)
        } else if (compress || !msgVideo.videoPath.contains(SDCacheHelper.getInstance().videoPath)) {//压缩视频，走本地上传。
            sendVideoMessageWithLocal(msg)
        } else {
            sendVideoMessage(msg)
        }
    }

    /**
     * 发送视频
     */
    fun sendVideoMessageWithLocal(msg: IMBeanMessage) {
        Mloger.d("[sendVideoMessageWithLocal]");
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)


        val msgVideo = if (!TextUtils.isEmpty(msg.msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson<MsgVideo>(msg.msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } else null
        // Unlike startMake, a failed parse here returns without calling back.
        if (msgVideo == null) {
            return
        }
        Mloger.d("[sendVideoMessageWithLocal] msgVideo = $msgVideo")
        FileUpLoadUtils.getInstance().uploadLocalVideoFile(msgVideo!!.videoPath, LocalVideoUploadCallback(msgVideo, msg, this))
    }


    /**
     * isMove defaults to true and is passed unchanged to uploadVideoFile.
     */
    fun sendVideoMessage(msg: IMBeanMessage, isMove: Boolean = true) {
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        Mloger.d("[sendVideoMessageWithLocal]")
        val msgVideo = if (!TextUtils.isEmpty(msg.msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson<MsgVideo>(msg.msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } else null
        if (msgVideo == null) {
            return
        }
        Mloger.d("[sendVideoMessageWithLocal] msgVideo = $msgVideo")
        // Group conversations upload as GROUP_CHATVIDEO and every other type as CHATVIDEO; chatId
        // travels with the path.
        FileUpLoadUtils.getInstance().uploadVideoFile(
                if (msg.type == IMConversationType.Group) {
                    UpEnum.GROUP_CHATVIDEO
                } else {
                    UpEnum.CHATVIDEO
                }
                , msgVideo.videoPath, msg.chatId, isMove, VideoUploadCallback(msgVideo, msg, this))
    }
}
