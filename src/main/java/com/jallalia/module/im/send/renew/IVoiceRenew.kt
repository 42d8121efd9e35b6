package com.jallalia.module.im.send.renew

import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils

/**
 * The renewer of voice bodies (MsgVoice): the recording at path is uploaded again, the body then
 * carries its new address.
 */
class IVoiceRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        val voice = try {
            JsonUtils.defaultGson.fromJson(msg, MsgVoice::class.java)
        } catch (e: Exception) {
            null
        }
        if (voice == null) {
            back?.invoke(false)
            return
        }
        FileUpLoadUtils.getInstance().uploadVoiceFile(UpEnum.CHATVOICE, voice.path, null, VoiceRenewUploadCallback(voice, this))
    }
}
