package com.jallalia.module.im.send.renew

import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils

/**
 * The renewer of video bodies (MsgVideo): the video at videoPath is uploaded again (copied, not
 * moved), with its cover; the body then carries both new addresses.
 */
class IVideoRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        val video = try {
            JsonUtils.defaultGson.fromJson(msg, MsgVideo::class.java)
        } catch (e: Exception) {
            null
        }
        if (video == null) {
            back?.invoke(false)
            return
        }
        FileUpLoadUtils.getInstance().uploadVideoFile(UpEnum.CHATVIDEO, video.videoPath, null, false, object : FileUpLoadUtils.OnUpCallBack {
            override fun onSuss(vararg path: String) {
                video.videoPath = path[0]
                video.snapshot = path[1]
                newMsg = JsonUtils.getJsonStr(video)
                back?.invoke(true)
            }

            override fun onFail(errMsg: String) {
                back?.invoke(false)
            }
        })
    }
}
