/*
 * Shows an ongoing RTC call in a floating overlay, with the video, a call-status label and a
 * temporary float icon. onCreate takes the current chat from RtcStarer and registers this view as
 * its status listener. onViewCreated hands the video container to that chat, so it relies on
 * onCreate having run first. Each status change then rewrites the label, and ending statuses close
 * the overlay after a short pause. onDestroy drops the listener and the view references.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.string
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 在悬浮窗中显示视频通话
 */
class FloatVideoCallView : BaseFloatView(), IRtcStatusListener, IRtcTimerListener {
    var mFloatView: FrameLayout? = null
    var mViewWidth = 0
    var mViewHeight = 0
    private var mRtcChat: AbstractRtcChat? = null

    override fun onCreateView(context: Context, rootView: FrameLayout): View {
        return LayoutInflater.from(context).inflate(R.layout.rtc_ui_float_video, null)
    }

    override fun onViewCreated(rootView: FrameLayout) {
        super.onViewCreated(rootView)

        // The root view is kept so later status callbacks can find the label; once it is cleared
        // in onDestroy those lookups do nothing.
        mFloatView = rootView
        // The chat renders the small video into qfl_float; nothing is attached if no chat was
        // captured in onCreate.
        mRtcChat?.setFloatVideoContainer(rootView.findViewById<TXCloudVideoView>(R.id.qfl_float))


        rootView.setOnClickListener {
            // Clicks are ignored after the call has ended, been refused or timed out, since there
            // is no call to reopen.
            if (RtcStarer.curStatus == RtcStatus.RTC_END
                || RtcStarer.curStatus == RtcStatus.CALLEE_REFUSED
                || RtcStarer.curStatus == RtcStatus.CALLER_INVITE_TIMEOUT
            ) {
                return@setOnClickListener
            }
            showVideoCallActivity()
        }

        //5s后隐藏悬浮图标
        rootView.findViewById<ImageView>(R.id.iv_float).postDelayed({
            // Looked up again with a safe call, so the hide is skipped if the icon is no longer
            // found.
            rootView.findViewById<ImageView>(R.id.iv_float)?.gone()
        }, 5000)

        // Applies the status current when the view is built; RTC_CONNECTED is skipped so the
        // "connected" notice doesn't flash when floating a call already in progress.
        RtcStarer.chatStatus?.curStatus?.let {
            if (it != RtcStatus.RTC_CONNECTED) refreshUIByStatus(it)
        }
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        mRtcChat = RtcStarer.rtcChat
        mRtcChat?.addRtcStatusListener(this)
        // Pixel size for a 90 by 160 dp overlay, width by height.
        mViewHeight = DensityUtil.dp2px(context, 160)
        mViewWidth = DensityUtil.dp2px(context, 90)
    }

    override fun getFloat(): View? {
        return mFloatView?.findViewById<QMUIFrameLayout>(R.id.floatBg)
    }

    fun showStatus(status: String) {
        mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.text = status
    }

    /**
     * 显示视频通话窗口
     */
    fun showVideoCallActivity() {
        RtcStarer.goRtcVoiceChatWithCheckScreenPwd()
        // Closes the float once the full call screen is requested, so the two don't show together.
        finish()
    }

    override fun onStateChanged(status: RtcStatus) {
        refreshUIByStatus(status)
    }

    private fun refreshUIByStatus(status: RtcStatus) {
        Mloger.d("-----------------$status")
        when (status) {
            RtcStatus.CALLER_SEND_INVITE,
            RtcStatus.CALLER_WAITING,
            RtcStatus.CALLEE_RINGING,
            RtcStatus.RTC_IN_ROOM -> {
                // Waiting text appears only when a call type is set; the caller sees "waiting for
                // answer" and the callee sees "to be answered".
                if (RtcStarer.chatStatus?.rtcType != RTCType.NONE) {
                    if (RtcStarer.isCaller()) {
                        showStatus(StringUtils.getString(R.string.rtc_ui_waiting_answer))
                    } else {
                        showStatus(StringUtils.getString(R.string.rtc_ui_to_be_answered))
                    }
                    mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.apply {
                        visible()
                    }
                }
            }

            RtcStatus.RTC_CANCELED,
            RtcStatus.CALLEE_BUSY,
            RtcStatus.CALLEE_REFUSED,
            RtcStatus.RTC_END -> {
                // Runs in a main-thread coroutine so the 1.5 second pause before finish doesn't
                // block the UI. The label is made visible again because connecting may have hidden
                // it.
                mLaunch(mMain) {
                    mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.apply {
                        visible()
                    }
                    showStatus(StringUtils.getString(R.string.rtc_ui_call_ended))
                    mDelay(1500)
                    finish()
                }
            }

            RtcStatus.RTC_CONNECTED -> {
                showStatus(R.string.rtc_ui_connected.string())
                mFloatView?.findViewById<TextView>(R.id.tv_call_status)?.apply {
                    //显示连接提示后，延时1秒隐藏
                    postDelayed({
                        // Hides the label one second after showing "connected", leaving only the
                        // video.
                        gone()
                    }, 1000)
                }
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        mFloatView = null
        // Unregistered before super.onDestroy so no later status callback reaches this released
        // overlay.
        mRtcChat?.removeRtcStatusListener(this)
        mRtcChat = null
        super.onDestroy()
    }

    /**
     * Timer ticks are not shown in this overlay.
     */
    override fun onWaitTimerCountDown(time: Long) {
    }

    override fun onRtcChat(time: Long) {
    }

    override fun onConnectingCountDown(time: Long) {
    }
}
