/*
 * Drives the one-to-one call screen: init copies the current call's caller flag, chat object and
 * timer from RtcStarer, registers this presenter as status and timer listener, and replays the
 * call's current status. Each status change goes through refreshWithStatus, which updates the
 * view's hint and, for ending statuses, calls endRtc to detach from the chat and finish the view
 * after a delay. User actions such as accepting, hanging up or toggling microphone and speaker are
 * forwarded to the chat object, and toggles report the new value to the view. dispose must be
 * called at teardown to unregister both listeners and drop the chat, timer and view references.
 */
package com.jallalia.module.rtcui.presenter

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppManager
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
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.delay

/**
 * 一对一语音通话 presenter
 */
class SingleVoiceRtcPresenter : VoiceChatPresenter<SingleVoiceContract.View>(), IRtcStatusListener,
    IRtcTimerListener {

    // 是否是发起方。否则是接收方。
    private var mIsCaller: Boolean = false
    private var mChatId: Long = 0L
    // 只提交结束就进入，防止重复提交
    private var mHasHangUp: Boolean = false
    /**
     * Set to null by endRtc and dispose, so every later call through it with ?. does nothing.
     */
    protected var mRtcChat: AbstractRtcChat? = null
    private var mTimerManger: RtcTimerManager? = null




    /**
     * If no call is active, the view is finished and no listeners are registered, so the status
     * and timer callbacks never fire for this presenter.
     */
    fun init() {
        // 不在通话中直接返回
        if (!RtcStarer.isNowInRtc()) {
            mView?.finishRtc()
            return
        }
        mIsCaller = RtcStarer.isCaller
        mChatId = RtcStarer.chatId

        this.mRtcChat = RtcStarer.getRtcChat()
        this.mTimerManger = RtcStarer.getRtcTimerManager()

        // The context comes from the running MainActivity if AppManager finds one, otherwise from
        // the view; Class.forName throws if that class cannot be loaded.
        val c = Class.forName("com.jallalia.entry.ui.MainActivity")
        val activity = AppManager.getInstance().findActivity(c)
        val context: Context = activity ?: mView.getContext()
        mRtcChat?.init(context)
        mRtcChat?.addRtcStatusListener(this)

        mTimerManger?.addListener(this)

        RtcStarer.getChatStatus()?.apply {
            curStatus?.let {
                // Ringing or send-invite statuses are pushed back through the chat when
                // isCallInvite is false or null; every other status only redraws the UI. For
                // send-invite the screen is drawn first, the encrypted-call hint is shown, and
                // export waits one second.
                if ((it == RtcStatus.CALLEE_RINGING || it == RtcStatus.CALLER_SEND_INVITE) && RtcStarer.isCallInvite() != true) {
                    mLaunch(mMain) {
                        if (it == RtcStatus.CALLER_SEND_INVITE) {
                            mView?.refreshUIWithStatus(it)
                            RtcStarer.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_call_encrypted_hint))
                            delay(1000)
                        }
                        mRtcChat?.exportStatus(it)

                    }
                } else
                    refreshWithStatus(it)
            }
        }

    }

    fun acceptCall() {
        // Uses let rather than ?.let, so a missing status reaches the else branch and is logged as
        // an error state null.
        RtcStarer.getChatStatus()?.curStatus.let {
            if (it == RtcStatus.CALLEE_RINGING) {
                mRtcChat?.exportStatus(RtcStatus.CALLEE_ACCEPT_INVITE)
            } else {
                Mloger.e("error state ${it} to accept call")
            }
        }
    }

    /**
     * 结束通话。调用会导致Activity finish
     */
    fun hangUp() {
        Mloger.d("mHasHangUp = $mHasHangUp")
        // The flag makes RtcStarer.hangUp run at most once, but the delayed endRtc below is
        // scheduled on every call.
        if (!mHasHangUp) {
            mHasHangUp = true
            RtcStarer.hangUp()
        }
        mLaunch(mMain) {
            // With endRtc's own default one-second delay, the view finishes about three seconds
            // after hangUp.
            delay(2000)
            endRtc()
        }
    }

    /**
     * 设置静音
     */
    fun switchMute() {
        // Sets the opposite of the current value and reports it to the view at once; with no chat
        // the current value defaults to true, so the view is told false.
        val temp = isMicrophoneEnable()
        mRtcChat?.enableMicrophone(!temp)
        mView.onSwitchMicrophoneResult(!temp)
    }

    fun switchCamera() {
        mRtcChat?.switchCamera()
    }

    fun switchSpeakerPhone() {
        // With no chat the speaker defaults to false, so the view is told true.
        val temp = isSpeakerphoneEnable()
        mRtcChat?.enableSpeakerphone(!temp)
        mView.onSwitchSpeakerPhoneResult(!temp)
    }


    fun dispose() {
        // Listeners are removed before the references are cleared; once mView is null, a pending
        // endRtc block's finishRtc call does nothing.
        mRtcChat?.removeRtcStatusListener(this)
        mTimerManger?.removeListener(this)
        this.mRtcChat = null
        this.mTimerManger = null
        mView = null
    }


    /********************************************************************
     *                          RTC的生命周期
     ********************************************************************/
    override fun onStateChanged(status: RtcStatus) {
        refreshWithStatus(status)
    }

    override fun onHeadsetStateChanged(isConnected: Boolean) {
        super.onHeadsetStateChanged(isConnected)
        mView?.onHeadsetStateChanged(isConnected)
    }

    /**
     * 根据 Rtc 的状态刷新
     */
    private fun refreshWithStatus(status: RtcStatus) {
        Mloger.d("Rtc refreshWithStatus $status ${Thread.currentThread().name} ")
        mView?.refreshUIWithStatus(status)
        // Busy, cancel, error, timeout, refusal and end statuses all lead to endRtc; statuses not
        // listed are logged and ignored.
        when (status) {

            // 呼叫方发送邀请
            RtcStatus.CALLER_SEND_INVITE -> mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_dialing))

            // 呼叫方等待被叫方接听
            RtcStatus.CALLER_WAITING -> mView.showStatusHint(StringUtils.getString(R.string.rtc_ui_waiting_callee_answer))

            // 被叫方振铃
            RtcStatus.CALLEE_RINGING ->
                mView.showStatusHint(
                    if (RtcStarer.getCurRtcType() == RTCType.VIDEO)
                        string(R.string.rtc_ui_video_invite)
                    else
                        string(R.string.rtc_ui_invite_you_voice_call)
                )

            //正在建立p2p
            RtcStatus.RTC_CONNECTING -> mView.showStatusHint(RtcStatusStr.EMPTY)

            //已建立p2p
            RtcStatus.RTC_CONNECTED -> mView.showStatusHint(RtcStatusStr.EMPTY)

            // 被呼叫方在忙 -- 自动结束通话
            RtcStatus.CALLEE_BUSY -> showHintAndKillSelf(StringUtils.getString(R.string.rtc_ui_callee_is_busy))

            // 取消或出错，结束通话
            RtcStatus.RTC_CANCELED, RtcStatus.RTC_ERROR_TRIGGER -> endRtc()

            // 等待被叫方接听超时，自动结束通话
            RtcStatus.CALLER_INVITE_TIMEOUT -> showHintAndKillSelf(if (mIsCaller) StringUtils.getString(R.string.rtc_ui_callee_not_answer) else RtcStatusStr.EMPTY)

            RtcStatus.CALLEE_REFUSED ->                                  // 被叫方拒绝
                endRtc()
            // 挂断电话
            RtcStatus.RTC_END ->                                            //呼叫建立后，被正常挂断
                endRtc()
            //被异常挂断
            RtcStatus.ERROR_TRIGGER -> endRtc()
            else -> {
                GVoiceLog.e("Unknown status $status")
                return
            }
        }
    }

    /**
     * 显示提示后结束通话
     */
    private fun showHintAndKillSelf(hint: String) {
        // An empty hint, such as the callee side on invite timeout, skips the hint, yet the call
        // is still ended.
        if (hint.isNotEmpty()) {
            mView.showStatusHint(hint)
        }
        endRtc()
    }


    /**
     * 直接结束rtc
     *  @param delay 是否为延迟关闭
     */
    private fun endRtc(delay: Boolean = true) {
        // Detaching at once stops further status events from being handled; every call in this
        // class uses the default delay, so the last hint stays visible for one second before the
        // view finishes.
        this.mRtcChat?.removeRtcStatusListener(this)
        this.mRtcChat = null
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
        // Without a chat or feature status, the microphone counts as enabled and the speakerphone
        // as disabled.
        return mRtcChat?.getRtcFeatureStatus()?.isMicrophoneEnable() ?: true
    }

    fun isSpeakerphoneEnable(): Boolean {
        return mRtcChat?.getRtcFeatureStatus()?.isSpeakerphoneEnable() ?: false
    }

    override fun onWaitTimerCountDown(time: Long) {
        // Fires only when the countdown equals exactly 20, and only on the caller's side.
        if (time == 20L && mIsCaller) {
            mView.showToastStatusHint(StringUtils.getString(R.string.rtc_ui_callee_phone_may_not_be_around))
        }
    }

    override fun onConnectingCountDown(time: Long) {

    }

    /**
     * 通话时间
     */
    override fun onRtcChat(time: Long) {
        // Each tick of the call timer converts the elapsed time to text and shows it in the view.
        val text = TimeUtils.getTimeByDate(time)
        mView?.showTime(text)
    }
}
