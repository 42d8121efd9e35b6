/*
 * Drives the one-to-one video call screen from the call held in RtcStarer. init takes over the
 * shared chat, the timer and the two video frames, and registers for status and timer events. From
 * then on, every status change reaches onStateChanged and becomes either a screen update or the
 * closing of the screen. Closing always goes through endRtc, which drops mRtcChat at once and
 * finishes the view a second later. removeView releases the frames, and dispose undoes init's
 * registrations and drops the view.
 */
package com.jallalia.module.rtcui.presenter

import android.widget.FrameLayout
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.constants.RtcStatusStr
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

/**
 * 一对一视频通话 presenter：同语音通话的流程，另把本地和对方的画面放进界面的大小两个窗口。
 */
class VideoCallPresenter : VoiceChatPresenter<SingleVoiceContract.View>(), IRtcStatusListener,
    IRtcTimerListener {

    /**
     * Set once in init; it decides the no-answer hint and the 20 s warning, both of which only the
     * caller sees.
     */
    private var mIsCaller = false
    // 只提交一次挂断
    private var mHasHangUp = false
    private var mRtcChat: AbstractRtcChat? = null
    private var mTimerManager: RtcTimerManager? = null
    private var mBigVideo: FrameLayout? = null
    private var mSmallVideo: FrameLayout? = null

    /**
     * @param bigVideo the full-screen frame, @param smallVideo the small draggable one.
     */
    fun init(bigVideo: FrameLayout, smallVideo: FrameLayout) {
        // 不在通话中直接返回
        if (!RtcStarer.isNowInRtc()) {
            // Nothing is registered in this case, so later calls find mRtcChat null and do
            // nothing.
            mView?.finishRtc()
            return
        }
        mIsCaller = RtcStarer.isCaller
        mRtcChat = RtcStarer.rtcChat
        mTimerManager = RtcStarer.rtcTimerManager
        mBigVideo = bigVideo
        mSmallVideo = smallVideo

        // The chat gets a context and both listeners are added before the current status is read
        // below.
        mRtcChat?.init(mView.getContext())
        mRtcChat?.addRtcStatusListener(this)
        mTimerManager?.addListener(this)
        mRtcChat?.setVideoContainer(bigVideo, smallVideo)

        RtcStarer.chatStatus?.curStatus?.let {
            // Ringing and invite states go back through the chat so the call flow runs on from
            // here; any other state only redraws the screen.
            if ((it == RtcStatus.CALLEE_RINGING || it == RtcStatus.CALLER_SEND_INVITE) && RtcStarer.isCallInvite() != true) {
                // On a fresh invite the caller first sees the dialing layout and the encryption
                // toast for one second before the status is passed on. The callee's ringing status
                // is passed on at once. A null from isCallInvite also takes this path.
                mLaunch(mMain) {
                    if (it == RtcStatus.CALLER_SEND_INVITE) {
                        mView?.refreshUIWithStatus(it)
                        RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_call_encrypted_hint))
                        delay(1000)
                    }
                    mRtcChat?.exportStatus(it)
                }
            } else {
                // States past the invite only redraw the screen, for example when it reopens
                // during a call.
                refreshWithStatus(it)
            }
        }
    }

    fun accept() {
        val status = RtcStarer.chatStatus?.curStatus
        // Accepting is allowed only while ringing; any other state is just logged.
        if (status == RtcStatus.CALLEE_RINGING) {
            mRtcChat?.exportStatus(RtcStatus.CALLEE_ACCEPT_INVITE)
        } else {
            Mloger.e("error state $status to accept call")
        }
    }

    /**
     * 结束通话，界面随后关闭
     */
    fun hangUp() {
        // Only the first tap asks RtcStarer to hang up, but every tap schedules its own close.
        if (!mHasHangUp) {
            mHasHangUp = true
            RtcStarer.hangUp()
        }
        // The 2 s wait here plus endRtc's 1 s wait means the screen closes about 3 s after the
        // tap.
        mLaunch(mMain) {
            delay(2000)
            endRtc()
        }
    }

    fun switchCamera() {
        mRtcChat?.switchCamera()
    }

    /**
     * 大小窗口互换画面
     */
    fun switchVideo() {
        mRtcChat?.switchVideo()
    }

    fun isMicrophoneEnable(): Boolean {
        // Reports enabled when there is no chat or no feature status, for example after endRtc
        // cleared mRtcChat.
        return mRtcChat?.getRtcFeatureStatus()?.isMicrophoneEnable() ?: true
    }

    /**
     * Empties both video frames when the screen closes, so the float window can show the video.
     */
    fun removeView() {
        mBigVideo?.removeAllViews()
        mSmallVideo?.removeAllViews()
        mBigVideo = null
        mSmallVideo = null
    }

    fun dispose() {
        // mRtcChat may already be null here if endRtc ran, but endRtc has then already removed the
        // status listener itself.
        mRtcChat?.removeRtcStatusListener(this)
        mTimerManager?.removeListener(this)
        mRtcChat = null
        mTimerManager = null
        mView = null
    }

    override fun onStateChanged(status: RtcStatus) {
        refreshWithStatus(status)
    }

    override fun onHeadsetStateChanged(connected: Boolean) {
        mView?.onHeadsetStateChanged(connected)
    }

    /**
     * Every status first redraws the screen, then picks a hint or closes. For a timeout, the
     * callee gets RtcStatusStr.EMPTY instead of the no-answer hint. Statuses not listed are only
     * logged.
     */
    private fun refreshWithStatus(status: RtcStatus) {
        Mloger.d("Rtc video refreshWithStatus $status")
        mView?.refreshUIWithStatus(status)
        when (status) {
            RtcStatus.CALLER_SEND_INVITE -> mView?.showStatusHint(StringUtils.getString(R.string.rtc_ui_dialing))
            RtcStatus.CALLER_WAITING -> mView?.showStatusHint(StringUtils.getString(R.string.rtc_ui_waiting_callee_answer))
            RtcStatus.CALLEE_RINGING -> mView?.showStatusHint(StringUtils.getString(R.string.rtc_ui_video_invite))
            RtcStatus.RTC_CONNECTING, RtcStatus.RTC_CONNECTED -> mView?.showStatusHint(RtcStatusStr.EMPTY)
            RtcStatus.CALLEE_BUSY -> showHintAndKillSelf(StringUtils.getString(R.string.rtc_ui_callee_is_busy))
            RtcStatus.CALLER_INVITE_TIMEOUT ->
                showHintAndKillSelf(if (mIsCaller) StringUtils.getString(R.string.rtc_ui_callee_not_answer) else RtcStatusStr.EMPTY)
            RtcStatus.RTC_CANCELED, RtcStatus.RTC_ERROR_TRIGGER, RtcStatus.CALLEE_REFUSED,
            RtcStatus.RTC_END, RtcStatus.ERROR_TRIGGER -> endRtc()
            else -> GVoiceLog.e("Unknown status $status")
        }
    }

    /**
     * An empty hint leaves the hint already shown as it is.
     */
    private fun showHintAndKillSelf(hint: String) {
        if (hint.isNotEmpty()) {
            mView?.showStatusHint(hint)
        }
        endRtc()
    }

    /**
     * 1 s later the screen closes; mute and camera no longer reach the chat from now on.
     */
    private fun endRtc() {
        // The local copy lets the listener be removed on the main thread after mRtcChat has
        // already been cleared.
        val chat = mRtcChat
        mRtcChat = null
        mLaunch(mMain) {
            chat?.removeRtcStatusListener(this@VideoCallPresenter)
            delay(1000)
            mView?.finishRtc()
        }
    }

    /**
     * Matches the single tick at 20 exactly, so the warning shows only once per wait.
     */
    override fun onWaitTimerCountDown(time: Long) {
        if (time == 20L && mIsCaller) {
            mView?.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_phone_may_not_be_around))
        }
    }

    override fun onConnectingCountDown(time: Long) {
    }

    /**
     * Each call-time tick is shown as text through TimeUtils.getTimeByDate.
     */
    override fun onRtcChat(time: Long) {
        mView?.showTime(TimeUtils.getTimeByDate(time))
    }
}
