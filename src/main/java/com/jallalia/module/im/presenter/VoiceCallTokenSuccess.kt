/*
 * Success callback for a voice call token request: any non-null result starts the call, even with
 * a null token, passing -1 as length and false where the video callback passes true.
 */
package com.jallalia.module.im.presenter

import android.content.Context
import com.jallalia.module.agora.bean.BeanAgoraToken
import com.jallalia.module.rtcui.RtcStarer
import com.tencent.mars.xlog.Mloger

internal class VoiceCallTokenSuccess(
    private val context: Context,
    private val chatId: Long
) : (BeanAgoraToken?, String) -> Unit {
    override fun invoke(result: BeanAgoraToken?, mess: String) {

        Mloger.d("Rtc data = $result, mess = ${mess}")
        if (result != null) {
            RtcStarer.startRtc(context, chatId, result.channelName, -1,
                false, null, false, result.token)

        }
    }
}
