package com.jallalia.module.im.utils

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.tencent.mars.xlog.Mloger

/**
 * Voice to text for a chat's voice message. The app has no speech-recognition service to ask
 * (none of its servers offers one), so every request is answered as failed, on the main thread;
 * the bubble then shows that the text could not be had.
 */
class VoiceTranslationUtils private constructor() {

    fun getVoiceTranslation(chatId: Long?, path: String, duration: Long, callBack: (Boolean, String?) -> Unit) {
        Mloger.d("语音转文字不可用 chat $chatId $path ($duration)")
        mLaunchJob(mMain) { callBack(false, null) }
    }

    companion object {
        @JvmField
        val instance = VoiceTranslationUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
