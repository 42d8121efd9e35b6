/*
 * Reacts to the whole app moving between background and foreground. It records the state in
 * RtcFloatManager.foreground, stops ringing or restarts it for the caller, and shows or removes
 * the call float. While a real call is in progress in the background it holds a wake lock, which
 * is released whenever the app returns.
 */
package com.jallalia.module.rtcui.listeners

import android.app.Activity

import com.blankj.utilcode.util.Utils
import com.jallalia.lib.app.AppManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ScreenWakeHelper
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.mars.xlog.Mloger

/**
 * rtc生命周期的侦听器， 主要处理音视频通话之间前后台切换的铃声、活动关闭等逻辑
 */
class RtcLifecycleListener : Utils.OnAppStatusChangedListener {
    override fun onBackground(activity: Activity) {
        RtcFloatManager.foreground = false
        Mloger.d("RtcLifecycleListener 切换到后台 ${RtcStarer.curRtcType.type} ${RtcStarer.isInRealRtc}    是否需要打开 ${RtcStarer.isOpenActivity}")
        RtcStarer.stopRing()
        val msgOperManager = RtcStarer.rtcMsgListener
        // In the background the float is shown only for one-to-one voice or video calls, during a
        // real call, when rtcMsgListener exists and isScreenPwd() is false. The group-voice branch
        // does nothing.
        if (RtcStarer.curRtcType.type == RTCType.VOICE.type || RtcStarer.curRtcType == RTCType.VIDEO) {
            if (RtcStarer.isInRealRtc && msgOperManager != null && !msgOperManager.isScreenPwd()) {
                RtcFloatManager.showCallFloat()
            }
        } else if (RtcStarer.curRtcType.type == RTCType.VOICE_GROUP.type) {
        }
        // The wake lock is taken for any call type while isInRealRtc is set.
        if (RtcStarer.isInRealRtc) {
            ScreenWakeHelper.wakeLock()
        }
    }

    override fun onForeground(activity: Activity) {
        RtcFloatManager.foreground = true
        Mloger.d("RtcLifecycleListener 切换到前台  是否需要打开 ${RtcStarer.isOpenActivity}")
        startRing()
        // If the matching call screen is already on top, the float covering it is removed.
        // Otherwise, a pending isOpenActivity with a listener whose isScreenPwd() is false removes
        // the float and reopens the call screen through goRtcVoiceChat.
        if (RtcStarer.curRtcType.type == RTCType.VOICE.type && AppManager.getInstance()
                .topActivity() is RtcSingleVoiceActivity
            ||
            RtcStarer.curRtcType == RTCType.VIDEO && AppManager.getInstance()
                .topActivity() is VideoCallActivity
        ) {
            //前台压在call activity上的悬浮窗，返回到前台时应去掉
            RtcFloatManager.removeCallFloat()
        } else if (RtcStarer.isOpenActivity) {
            val msgOperManager = RtcStarer.rtcMsgListener
            if (msgOperManager != null && !msgOperManager.isScreenPwd()) {
                RtcFloatManager.removeCallFloat()
                RtcStarer.goRtcVoiceChat()
            }
        }
        // Released on every return to the foreground, whether or not a lock was taken.
        ScreenWakeHelper.releaseLock()
    }

    private fun startRing() {
        val msgOperManager = RtcStarer.rtcMsgListener
        // Ringing resumes only for the caller while still in CALLER_SEND_INVITE or CALLER_WAITING;
        // a null listener counts as not ringing.
        if (msgOperManager?.isScreenPwd() == false && RtcStarer.isCaller && (RtcStarer.curStatus == RtcStatus.CALLER_SEND_INVITE || RtcStarer.curStatus == RtcStatus.CALLER_WAITING)) {
            RtcStarer.startRing()
        }
    }
}
