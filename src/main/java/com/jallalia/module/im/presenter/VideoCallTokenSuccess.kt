/*
 * Success callback for a video call token request: it logs the result and starts the call through
 * RtcStarer with chatId, channelName and videoLen, but only when a token came back; otherwise
 * nothing happens.
 */
package com.jallalia.module.im.presenter

import android.content.Context
import com.jallalia.module.agora.bean.BeanAgoraToken
import com.jallalia.module.rtcui.RtcStarer
import com.tencent.mars.xlog.Mloger

internal class VideoCallTokenSuccess(
    private val context: Context,
    private val chatId: Long
) : (BeanAgoraToken?, String) -> Unit {
    override fun invoke(result: BeanAgoraToken?, mess: String) {

        Mloger.d("Rtc data = $result, mess = ${mess}")
        if (result?.token != null) {
            RtcStarer.startRtc(
                context, chatId, result.channelName,
                result.videoLen, false, null, true, result.token
            )
        }
    }
}
