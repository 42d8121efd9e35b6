/*
 * Runs the group voice call screen from the call shared through RtcStarer. init copies the caller
 * flag, chat and timer manager, subscribes to status and timer events, and then either replays or
 * draws the current status. Each later status change goes through refreshWithStatus, which updates
 * the view's hint and ends the screen on terminal states. User actions (accept, hang up, mute,
 * speaker) become exported statuses or feature toggles on the chat. endRtc and dispose detach
 * listeners, and finishRtc runs in a main-thread coroutine.
 */
package com.jallalia.module.rtcui.presenter

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.constants.RtcStatusStr
import com.jallalia.module.rtcui.contract.GroupVoiceContract
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

class RtcGroupVoicePresenter : VoiceChatPresenter<GroupVoiceContract.View>(), IRtcStatusListener, IRtcTimerListener {
    private var mChatId = 0L

    private var mIsCaller = false
    private var mRtcChat: AbstractRtcChat? = null
    private var mTimerManger: RtcTimerManager? = null


    /**
     * Must run before the other actions. If no call is active, the screen finishes at once and
     * nothing is subscribed.
     */
    fun init() {
        if (!RtcStarer.isNowInRtc()) {
            mView?.finishRtc()
            return
        }
        mIsCaller = RtcStarer.isCaller
        mChatId = RtcStarer.chatId
        mRtcChat = RtcStarer.rtcChat
        mTimerManger = RtcStarer.rtcTimerManager

        mRtcChat?.init(mView.getContext())
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger?.addListener(this)

        RtcStarer.chatStatus?.getCurStatus()?.let {
            when (it) {
                // These states are exported again so the chat reruns that step. Any other state is
                // only drawn.
                RtcStatus.CALLEE_RINGING, RtcStatus.CALLER_SEND_INVITE -> {
                    //重走一遍流程
                    mRtcChat?.exportStatus(it)
                }

                else -> {
                    refreshWithStatus(it)
                }
            }
        }
    }

    fun acceptCall() {
        val curStatus = RtcStarer.chatStatus?.getCurStatus()
        Mloger.d("acceptCall $curStatus ")
        // Accepting is valid only while ringing. Any other state is just logged.
        if (curStatus == RtcStatus.CALLEE_RINGING) {
            mRtcChat?.exportStatus(RtcStatus.CALLEE_ACCEPT_INVITE)
        } else {
            Mloger.e("error state $curStatus to accept call")
        }
    }

    //通话中挂断是本身，拨出接听是取消，拨入是拒绝
    fun hangUp() {
        // When connected this sends HANGUP_RTC. Before connecting, a caller sends CANCEL_RTC and a
        // callee sends REFUSE_RTC.
        RtcStarer.chatStatus?.let {
            if (it.getCurStatus() == RtcStatus.RTC_CONNECTED) {
                mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
            } else {
                if (it.isCaller()) {
                    mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                } else {
                    mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)
                }
            }
        }
        // The screen closes whether or not a status event follows. endRtc adds its own default
        // 1000 ms wait, so finishRtc runs about 3 s after the tap.
        mLaunch(mMain) {
            delay(2000)
            endRtc()
        }
    }

    fun switchMute() {
        // Holds the new microphone-enabled value, the inverse of the current one. With no chat,
        // the current value defaults to true, so false is sent.
        val mute = !isMicrophoneEnable()

        mRtcChat?.enableMicrophone(mute)
        mView.onSwitchMicrophoneResult(mute)
    }

    fun switchSpeakerPhone() {
        // With no chat, the current value defaults to false, so this asks for true.
        val speakerEnable = !isSpeakerphoneEnable()
        mRtcChat?.enableSpeakerphone(speakerEnable)
        mView.onSwitchSpeakerPhoneResult(speakerEnable)
    }

    /**
     * Unlike endRtc, this also detaches the timer listener.
     */
    fun dispose() {
        mRtcChat?.removeRtcStatusListener(this)
        mTimerManger?.removeListener(this)
        mRtcChat = null
        mTimerManger = null
    }


    override fun onStateChanged(status: RtcStatus) {
        refreshWithStatus(status)
    }

    private fun refreshWithStatus(status: RtcStatus) {
        Mloger.d("Rtc refreshWithStatus $status")
        mView.refreshUIWithStatus(status)
        // Busy, canceled, timeout, refused and end states all lead to endRtc and close the screen.
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_dialing))

            }

            RtcStatus.CALLER_WAITING -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_waiting_callee_answer))

            }

            RtcStatus.CALLEE_RINGING -> {
                mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_invite_you_voice_call))
            }

            RtcStatus.RTC_CONNECTING -> {
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }


            RtcStatus.RTC_CONNECTED -> {
                mView.showStatusHint(RtcStatusStr.EMPTY)
            }

            RtcStatus.CALLEE_BUSY -> {
                showHintAndKillSelf(StringUtils.getString(R.string.rtc_ui_callee_is_busy))
            }

            RtcStatus.RTC_CANCELED -> {
                endRtc()
            }

            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                // Only the caller sees a hint. The callee gets an empty string, which
                // showHintAndKillSelf skips.
                var hint = RtcStatusStr.EMPTY
                if (mIsCaller) {
                    hint = StringUtils.getString(R.string.rtc_ui_callee_not_answer)
                }
                showHintAndKillSelf(hint)
            }

            RtcStatus.CALLEE_REFUSED -> {
                var hint = RtcStatusStr.EMPTY
                if (mIsCaller) {
                    hint = StringUtils.getString(R.string.rtc_ui_callee_is_busy)
                }
                showHintAndKillSelf(hint)
            }

            RtcStatus.RTC_END -> {
                endRtc()
            }


            else -> {
                GVoiceLog.e("Unknown status $status")
            }
        }
    }

    private fun showHintAndKillSelf(hint: String) {
        // An empty hint leaves the current hint as it is, but the screen still closes.
        if (hint.isNotEmpty()) {
            mView.showStatusHint(hint)
        }
        endRtc()
    }

    private fun endRtc(delay: Boolean = true) {
        // The listener and chat are dropped before the wait, so later status events can't trigger
        // a second endRtc. After this, the microphone and speaker getters return their defaults.
        mRtcChat?.removeRtcStatusListener(this)
        mRtcChat = null
        mLaunch(mMain) {
            if (delay) {
                delay(1000)
            }
            Mloger.d("endRtc 结束 Activity")
            mView?.finishRtc()
        }
    }

    fun isCaller(): Boolean {
        return mIsCaller
    }

    fun isMicrophoneEnable(): Boolean {
        // Returns true when there is no chat or feature status.
        return mRtcChat?.getRtcFeatureStatus()?.isMicrophoneEnable() ?: true
    }

    fun isSpeakerphoneEnable(): Boolean {
        return mRtcChat?.getRtcFeatureStatus()?.isSpeakerphoneEnable() ?: false
    }

    override fun onWaitTimerCountDown(time: Long) {
        // Fires only for the caller, and only when the wait countdown reports exactly 20.
        if (time == 20L && mIsCaller) { //等待接听20s
            RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_phone_may_not_be_around))
        }
    }

    override fun onConnectingCountDown(time: Long) {
    }

    override fun onRtcChat(time: Long) {
        // The elapsed call time is formatted by TimeUtils.getTimeByDate before it is shown.
        mView?.showTime(TimeUtils.getTimeByDate(time))
    }
}
