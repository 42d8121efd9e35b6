/*
 * Reports the outcome of re-uploading a voice message to an IVoiceRenew. On success it stores the
 * uploaded path, serializes the MsgVoice into newMsg and calls back(true). On failure it calls
 * back(false).
 */
package com.jallalia.module.im.send.renew

import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.tencent.mars.xlog.Mloger

class VoiceRenewUploadCallback(
    private val voice: MsgVoice,
    private val renew: IVoiceRenew
) : FileUpLoadUtils.OnUpCallBack {

    /**
     * Points voice.path at the upload's first path as soon as uploading starts.
     */
    override fun onStart(vararg path: String) {
        path[0]?.let {
            voice.path = it
        }
    }

    override fun onSuss(vararg path: String) {
        Mloger.e("上传完成-----------------")
        voice.path = path[0]
        val msg = JsonUtils.getJsonStr(voice)
        renew.newMsg = msg
        renew.back?.invoke(true)
    }

    override fun onFail(errMsg: String) {
        renew.back?.invoke(false)
    }

}
