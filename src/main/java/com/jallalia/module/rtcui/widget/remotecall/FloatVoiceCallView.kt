/*
 * Shows an ongoing voice call as a small floating view whose text and icon follow the call's
 * status. onCreate takes the shared chat and timer from RtcStarer and registers this view as a
 * listener on both, and onDestroy removes it. Status callbacks pass through refreshUIByStatus,
 * which shows a waiting text, the elapsed call time, or an ended state that closes the float after
 * a short delay. Tapping the view opens the full voice chat screen and closes the float.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.AbsDokitView
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.delay

class FloatVoiceCallView : BaseFloatView(), IRtcStatusListener, IRtcTimerListener {

    private var mRtcChat: AbstractRtcChat? = null
    private var mRtcTimerManager: RtcTimerManager? = null
    var mTvStatusView: TextView? = null
    private var mImgCall: ImageView? = null
    private var mFloatBg: QMUIFrameLayout? = null

    override fun onCreateView(context: Context, rootView: FrameLayout): View {
        return LayoutInflater.from(context).inflate(R.layout.rtc_ui_float_voice, null)
    }

    override fun onViewCreated(rootView: FrameLayout) {
        super.onViewCreated(rootView)
        mTvStatusView = rootView.findViewById(R.id.tvVoiceCallStatus)
        mImgCall = rootView.findViewById(R.id.imgCall)
        mFloatBg = rootView.findViewById(R.id.floatBg)

        // A tap does nothing while context is null; otherwise it opens the voice chat screen and
        // then finishes this float.
        rootView.setOnClickListener {
            context?.run {
                RtcStarer.goRtcVoiceChatWithCheckScreenPwd()
                finish()
            }
        }
        //已有通话状态时直接刷新UI
        RtcStarer.chatStatus?.curStatus?.run {
            refreshUIByStatus(this)
        }
    }

    /**
     * Both listeners added here are removed in onDestroy; without that, the chat and timer would
     * keep calling into a finished view.
     */
    override fun onCreate(context: Context) {
        super.onCreate(context)
        mRtcChat = RtcStarer.rtcChat
        mRtcTimerManager = RtcStarer.rtcTimerManager
        mRtcChat?.addRtcStatusListener(this)
        mRtcTimerManager?.addListener(this)
        screenWidth = DensityUtil.getScreenWidth(context)
    }

    /**
     * Its own addition is ignored; when any other float is added, this one detaches and asks
     * RtcFloatManager to show the call float again, so that it is added after the newcomer.
     */
    override fun onDokitViewAdd(dokitView: AbsDokitView) {
        if (dokitView == this)
            return
        //other float add to top
        DokitViewManager.getInstance().detach(this)
        RtcFloatManager.showCallFloat()
    }

    override fun getFloat(): View? {
        return mFloatBg
    }

    /**
     * The text is set inside a main-dispatcher coroutine, so this can be called from any callback
     * thread.
     */
    private fun showStatus(statusStr: String) {
        mLaunch(mMain) {
            mTvStatusView?.text = statusStr
        }
    }

    override fun onStateChanged(status: RtcStatus) {
        refreshUIByStatus(status)
    }

    private fun refreshUIByStatus(status: RtcStatus) {
        when (status) {
            RtcStatus.CALLER_SEND_INVITE,
            RtcStatus.CALLER_WAITING,
            RtcStatus.CALLEE_RINGING,
            RtcStatus.RTC_IN_ROOM -> {
                // A null chatStatus also passes this check, because null is not equal to NONE, so
                // the waiting text still shows.
                if (RtcStarer.chatStatus?.rtcType != RTCType.NONE) {
                    // The caller sees the waiting-for-answer text and the callee sees the
                    // to-be-answered text.
                    if (RtcStarer.isCaller) {
                        showStatus(StringUtils.getString(R.string.rtc_ui_waiting_answer))
                    } else {
                        showStatus(StringUtils.getString(R.string.rtc_ui_to_be_answered))
                    }
                }
            }
            RtcStatus.CALLEE_REFUSED,
            RtcStatus.RTC_CANCELED,
            RtcStatus.RTC_END,
            RtcStatus.CALLEE_BUSY -> {
                // The end icon and text are shown first, then the coroutine waits 1500 ms before
                // finish(), so the user sees the ended state for 1.5 seconds.
                mLaunch(mMain) {
                    mImgCall?.setImageResource(R.drawable.rtc_ui_ic_float_voice_end)
                    showStatus(StringUtils.getString(R.string.rtc_ui_call_ended))
                    delay(1500)
                    finish()
                }
            }
            RtcStatus.RTC_CONNECTED -> {
                // On connect, the current timer value is shown at once instead of waiting for the
                // next tick; nothing happens if there is no timer yet.
                mRtcTimerManager?.currentTimer?.let { onRtcChat(it) }
            }
            else -> {}
        }
    }

    /**
     * Countdown ticks are ignored, so the status text stays as it was during connecting and
     * waiting.
     */
    override fun onConnectingCountDown(process: Long) {
    }

    override fun onWaitTimerCountDown(process: Long) {
    }

    override fun onRtcChat(time: Long) {
        mLaunch(mMain) {
            Mloger.d("onRtcChat $time")
            // The raw time is converted to display text by TimeUtils.getTimeByDate before it
            // replaces the status text.
            val timeByDate = TimeUtils.getTimeByDate(time)
            mTvStatusView?.text = timeByDate
        }
    }

    /**
     * Listeners are removed before the references are cleared and super.onDestroy() runs, so no
     * callback reaches this view after it is torn down.
     */
    override fun onDestroy() {
        mRtcTimerManager?.removeListener(this)
        mRtcChat?.removeRtcStatusListener(this)
        mRtcTimerManager = null
        mRtcChat = null
        super.onDestroy()
        mTvStatusView = null
        mImgCall = null
    }
}
