package com.jallalia.module.rtcui.provider

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.rtc.core.status.RTCType
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

class RtcMsgProvider : ICallProvider {

    private var context: Context? = null

    // 音视频通话记录
    private val mCurChatIds = hashSetOf<String>()

    override fun isRtcCallIng(isToast: Boolean, isVoice: Boolean?): Boolean {
        return RtcStarer.checkIsInRtc(isToast, isVoice)
    }

    override fun isCallActivity(activity: Activity): Boolean {
        return activity is VideoCallActivity ||
            activity is RtcGroupVoiceActivity ||
            activity is RtcSingleVoiceActivity
    }

    override fun receiveCall(chatId: Long, msg: BeanRtcMsg, isVoice: Boolean) {
        mLaunch(mMain) {
            receiveCallMake(chatId, msg, if (isVoice) RTCType.VOICE.type else RTCType.VIDEO.type)
        }
    }

    override fun receiveGroupVoiceRtc(chatId: Long, msg: BeanRtcMsg) {
        mLaunch(mMain) {
            receiveCallMake(chatId, msg, RTCType.VOICE_GROUP.type)
        }
    }

    override fun receiveVideoCall(
        chatId: Long,
        token: String,
        room: String,
        status: Int,
        callId: String,
        isMute: Boolean
    ) {
        mLaunch(mMain) {

        }
    }

    /**
     * This checks whether the message should go on, then dispatches on its status. Most outcomes
     * only post an event when chatId is the chat of the ongoing call.
     */
    private suspend fun receiveCallMake(chatId: Long, msg: BeanRtcMsg, type: String) {
        Mloger.d("Rtc 收到音视频消息 msg = $msg")
        if (!checkCallContinue(chatId, msg.token, msg.room, msg.status, msg.rtcId, type)) {
            Mloger.d("Rtc 收到音视频消息 不需要继续")
            return
        }
        // A repeated rtcId waits 200 ms before it is handled, so a message for the same call
        // arriving right behind another one is handled after it. The id stays recorded in the set.
        if (mCurChatIds.contains(msg.rtcId)) {
            // 同一 rtcId 的消息稍作延时后再处理
            delay(200)
        }
        mCurChatIds.add(msg.rtcId)
        Mloger.d("Rtc check success type = $type")
        when (msg.status) {
            //音视频通话开始请求
            RtcMsgCons.RTC_CALLER_INVITE -> {
                Mloger.d("Rtc 收到 通话邀请")
                if (type == RTCType.VIDEO.type || type == RTCType.VOICE.type) {
                    // init must have been given a non-null context before an invite arrives, or
                    // this throws.
                    RtcStarer.receiveRtc(
                        context!!, chatId, msg.room, msg.rtcId, msg.voiceLen,
                        false, null, type == RTCType.VOICE.type, msg.token, msg
                    )
                } else if (type == RTCType.VOICE_GROUP.type) {
                    val id = chatId
                    val room = msg.room
                    val rtcId = msg.rtcId
                    // msg.ids must be comma-separated numbers, for example "12,34" gives [12, 34].
                    // An empty or non-numeric entry makes toLong throw.
                    val ids = msg.ids.split(",").map { it.toLong() }.toMutableList()
                    RtcStarer.receiveRtc(
                        context!!, id, room, rtcId, 0,
                        true, ids
                    )
                } else {
                    Mloger.d("没有处理的音视频通话类型 $type")
                }
            }
            //音视频通话取消请求
            RtcMsgCons.RTC_CANCEL,
            //音视频通话超时请求
            RtcMsgCons.RTC_INVITE_TIMEOUT,
            -> {
                Mloger.d("Rtc 收到 通话被取消或等待接听超时了")
                if (chatId == RtcStarer.chatId) {
                    Mloger.d("Rtc 收到 通话被取消或等待接听超时了1111")
                    // The call state is cancelled first, then the event is posted.
                    RtcStarer.cancelPrivateRtc()
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLER_CANCEL))
                }
            }
            RtcMsgCons.RTC_REFUSE,
            -> {
                Mloger.d("Rtc 收到 通话被 Callee 拒绝了")

                if (chatId == RtcStarer.chatId) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_REFUSE))
                }
            }
            //音视频忙线请求
            RtcMsgCons.RTC_CALLEE_BUSY -> {
                Mloger.d("Rtc 收到 Callee 处于忙线中的状态")
                if (chatId == RtcStarer.chatId) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_BUSY_LINE))
                }
            }
            //音视频通话接听请求
            RtcMsgCons.RTC_CALLEE_ACCEPT -> {
                Mloger.d("Rtc 收到 通话 Callee 同意通话")
                if (chatId == RtcStarer.chatId) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_ACCEPT, msg))
                }
            }
            RtcMsgCons.RTC_JOINED_ROOM -> {
                Mloger.d("Rtc 收到 Caller 已经加入了房间")
                if (chatId == RtcStarer.chatId) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_REMOTE_JOIN_ROOM))
                }
            }
            RtcMsgCons.RTC_END_AFTER_CONNECTED -> {
                Mloger.d("Rtc 通话过程中结束了通话")
                if (chatId == RtcStarer.chatId) {
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_END))
                }
            }

            RtcMsgCons.RTC_CALLEE_RING_STATUS -> {
                Mloger.d("Rtc Callee 已响铃或震动 当前房间")
                // Ring state also needs the same room, so a ring report for an older room of this
                // chat is ignored.
                if (chatId == RtcStarer.chatId&& TextUtils.equals(msg.room, RtcStarer.room)) {
                    if (msg.isMute) {
                        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_SILENT))
                    } else {
                        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_RING))
                    }
                }
            }

            // Unlike the other statuses, a remote error is posted whatever chatId it came with.
            RtcMsgCons.RTC_INTERRUPTED_BY_ERROR -> {
                Mloger.d("Rtc Remote 出现错误")
                EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_ERROR))
            }
        }
    }

    private fun checkCallContinue(chatId: Long, token: String, room: String, status: Int, rtcId: String, type: String): Boolean {
        Mloger.d("Rtc checkCallContinue：\n" +
                "已经结束的会话token = ${RtcStarer.finishedRtc} \n" +
                "当前会话token是否已经存在 ${RtcStarer.finishedRtc.contains(token)} \n" +
                "接收到的 rtcId = $rtcId 当前的rtcId ${RtcStarer.rtcId} = \n" +
                "判断会话token = ${RtcStarer.finishedRtc.contains(token) && token.isNotEmpty()}")
        // A token already in finishedRtc belongs to a call that has ended, so every later message
        // carrying it is dropped. An empty token is never matched here.
        if (RtcStarer.finishedRtc.contains(token) && token.isNotEmpty()) {
            return false
        }

        if (RtcStarer.isNowInRtc) {
            Mloger.d("Rtc isNowInRtc checkCallContinue $rtcId ======= ${RtcStarer.rtcId} status = $status")
        }

        // Status rules: an invite for the current rtcId is a repeat. Cancel, refuse or busy for
        // some other call goes to the listener and stops here, so the current call's screen never
        // sees it.
        when (status) {
            RtcMsgCons.RTC_CALLER_INVITE -> {
                if (rtcId == RtcStarer.rtcId) {
                    return false
                }
            }
            RtcMsgCons.RTC_CANCEL,
            RtcMsgCons.RTC_INVITE_TIMEOUT,
            -> {
                Mloger.d("checkCallContinue RTC_CANCEL，RTC_INVITE_TIMEOUT ")
                // The locked call counts as current too. The cancelled token is then recorded, so
                // later messages for that call are dropped by the check above.
                if (rtcId != RtcStarer.rtcId && RtcStarer.lockCallData?.rtcId != rtcId) {
                    RtcStarer.rtcMsgListener?.cancelRtc(chatId, false, rtcId, token, type)
                    RtcStarer.finishedRtc.add(token)

                    Mloger.d("checkCallContinue RTC_CANCEL 条件符合，返回false")
                    return false
                }
            }
            RtcMsgCons.RTC_REFUSE -> {
                if (rtcId != RtcStarer.rtcId) {
                    RtcStarer.rtcMsgListener?.refuseRtc(chatId, rtcId, type)
                    return false
                }
            }
            RtcMsgCons.RTC_CALLEE_BUSY -> {
                if (rtcId != RtcStarer.rtcId) {
                    RtcStarer.rtcMsgListener?.onRtcBusyLine(chatId, true, rtcId, type)
                    return false
                }
            }
            //音视频通话接听请求
            RtcMsgCons.RTC_CALLEE_ACCEPT -> {
            }
            RtcMsgCons.RTC_JOINED_ROOM -> {

            }
        }
        // Messages for the current call, and every status not listed above, are passed on.
        return true
    }

    /**
     * 新增生命周期事件监听器
     */
    override fun addRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        RtcStarer.addRtcLifecycleCallback(callback)
    }

    /**
     * 删除生命周期监听
     */
    override fun removeRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        RtcStarer.removeRtcLifecycleCallback(callback)
    }

    override fun init(context: Context?) {
        this.context = context
    }

    override fun forceKillRtc(isVoiceRtc: Boolean) {
        // The call is only hung up when this side is the caller and the call kind matches the one
        // asked for. The listener is told to close options either way.
        if (RtcStarer.isCaller&&((isVoiceRtc && RtcStarer.isVoiceRtc) || (!isVoiceRtc && !RtcStarer.isVoiceRtc))) {
            RtcStarer.hangUp()
        }
        RtcStarer.rtcMsgListener?.closeRtcOptions(isVoiceRtc)
    }
}
