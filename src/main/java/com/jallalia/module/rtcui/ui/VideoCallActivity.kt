/*
 * Runs the full-screen one-to-one video call screen. It wakes the device and shows over the lock
 * screen, gives the large and small video containers to the presenter, and redraws its controls
 * each time refreshUIWithStatus delivers a new RtcStatus. Button taps are throttled and turned
 * into presenter calls (hang up, accept, switch camera, swap video), and the draggable small
 * window swaps feeds once the call is connected. The activity registers itself as RtcStarer's
 * toast delegate in onStart, onResume and initEventAndData and clears it in onPause. Teardown in
 * finish and onDestroy calls presenter.removeView and presenter.dispose and re-enables any
 * keyguard lock taken.
 */
package com.jallalia.module.rtcui.ui

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.isGone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.agora.GestureFloat
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.presenter.VideoCallPresenter
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.extend.dpx
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.rtc_ui_activity_video_call.*
import java.util.concurrent.TimeUnit

@RequiresPresenter(VideoCallPresenter::class)
class VideoCallActivity : BaseMVPActivity<VideoCallPresenter>(), SingleVoiceContract.View,
    RtcStarer.IActivityToastDelegate {
    companion object {
        /**
         * Window in seconds for throttleFirst: after a tap, further taps on the same button within
         * 3 seconds are dropped.
         */
        private const val MIN_CLICK_TIME = 3L
    }

    /**
     * Set to true only when RTC_CONNECTED arrives and never set back. It decides whether
     * tv_handsfree switches the camera or accepts the call, and whether taps toggle the control
     * overlay.
     */
    private var isConnected: Boolean = false
    private var mPermissionDispose: Disposable? = null
    /**
     * Only taken on SDK levels below 27; onDestroy re-enables it and drops the reference.
     */
    private var mKeyguardLock: KeyguardManager.KeyguardLock? = null

    // 显示错误信息后延迟隐藏的Handler
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 2000 ms after each toast hint. showToastStatusHint removes any pending copy first, so
     * the newest hint always stays visible for the full two seconds.
     */
    private var mToastDismissRunnable = Runnable {
        findViewById<TextView>(R.id.tv_status)?.gone()
    }

    //5秒后隐藏界面
    private val runs = Runnable {
        // The isFinishing check stops the runnable from hiding views after the activity has
        // started closing, because the 5-second post can still fire after that point.
        if (!isFinishing()) {
            findViewById<ConstraintLayout>(R.id.cl_content).gone()
        }
    }

    override fun onStart() {
        super.onStart()
        RtcStarer.toastDelegate = this
    }

    override fun getContentViewId() = R.layout.rtc_ui_activity_video_call

    override fun onResume() {
        RtcStarer.openActivity = false
        super.onResume()
        RtcStarer.toastDelegate = this
    }

    override fun onPause() {
        super.onPause()
        // Toasts go to this screen only until onPause; onStart and onResume set it again.
        RtcStarer.resetToastDelegate()
    }

    override fun initViewBefore() {
        val mKeyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        Mloger.d("是否在锁屏状态下: ${mKeyguardManager?.isKeyguardLocked}")
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older releases get the same
        // effect from window flags plus a KeyguardLock, which has to be re-enabled in onDestroy.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            mKeyguardLock = mKeyguardManager?.newKeyguardLock("RtcLockScreen")
            mKeyguardLock?.disableKeyguard()
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshButtonVisibility(status: RtcStatus) {
        log("状态 $status")
        when (status) {
            RtcStatus.RTC_CONNECTING,
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                tv_mute.gone()
                tv_handsfree.gone()
                tv_video_title.gone()
                tv_refuse.visible()
                // For example, in RTC_CONNECTING the caller sees the cancel text and the callee
                // sees the refuse text.
                tv_refuse.text = string(if (RtcStarer.isCaller) R.string.txt_cancel else R.string.rtc_ui_refuse)
            }
            RtcStatus.CALLER_WAITING,
            RtcStatus.CALLER_SEND_INVITE -> {
                tv_mute.gone()
                tv_handsfree.gone()
                tv_video_title.gone()
                tv_refuse.visible()
                tv_refuse.text = string(R.string.txt_cancel)
            }
            RtcStatus.CALLEE_RINGING -> {
                if (status == RtcStatus.CALLEE_RINGING) {
                    view_mask.visible()
                }

                tv_refuse.gone()
                tv_video_title.gone()
                tv_mute.visible()
                iv_head.visible()
                tv_name.visible()
                tv_call_status.visible()
                tv_handsfree.visible()
                tv_mute.text = string(R.string.rtc_ui_refuse)
                tv_handsfree.text = string(R.string.rtc_ui_answer)
                tv_handsfree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videocall_icon_accept, 0, 0)
                RtcStarer.calleeInfo?.let {
                    val headId = it.icon
                    ImageLoader.loadAvatar(headId, iv_head)
                    tv_name.text = it.friendName
                }
            }
            RtcStatus.RTC_CONNECTED -> {
                isConnected = true
                iv_head.gone()
                tv_name.gone()
                tv_call_status.gone()
                tv_refuse.gone()
                view_mask.gone()
                tv_video_title.visible()
                tv_mute.visible()
                tv_handsfree.visible()
                tv_mute.text = string(R.string.rtc_ui_hang_up)
                tv_handsfree.text = string(R.string.rtc_ui_video_call_camera)
                tv_handsfree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videocall_icon_camera, 0, 0)

                flt_min_video.visible()
                // Starts the five-second auto-hide of the overlay; setBanVisibility later re-arms
                // or cancels it.
                cl_content.postDelayed(runs, 5000)
            }
            RtcStatus.RTC_END -> {
                cl_content.visible()
            }
            RtcStatus.RTC_CANCELED -> {
                tv_handsfree.gone()
                tv_mute.gone()
            }
            else -> {
            }
        }
    }

    var valueAnimator: ValueAnimator? = null
    /**
     * The four dot frames are all five characters long, so the hint's width stays the same while
     * the dots animate.
     */
    private var scoreText = arrayOf("     ", ".    ", ". .  ", ". . .")

    @SuppressLint("SetTextI18n")
    override fun showStatusHint(hint: String) {
        // The branch is picked from RtcStarer's status when the job runs, not when the hint was
        // sent. An empty hint stops the animation and hides the label whatever the status.
        mLaunchJob(mMain) {
            val curStatus = RtcStarer.getChatStatus()?.curStatus
            Mloger.d("Rtc curStatus = $curStatus hint = $hint")
            if (TextUtils.isEmpty(hint)) {
                valueAnimator?.cancel()
                tv_call_status.gone()
                return@mLaunchJob
            }
            when (curStatus) {
                RtcStatus.CALLEE_RINGING, RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING -> {
                    this@VideoCallActivity.showStatusHintWithAnim(hint)
                }
                // Once connected, a hint shows for one second (mDelay) and is then hidden, without
                // the dot animation.
                RtcStatus.RTC_CONNECTED -> {
                    valueAnimator?.cancel()
                    tv_call_status.visible()
                    tv_call_status.text = hint.toString()
                    mDelay(1000)
                    tv_call_status.gone()
                }
                else -> {
                    valueAnimator?.cancel()
                    tv_call_status.visibility = if (!TextUtils.isEmpty(hint)) View.VISIBLE else View.GONE
                    tv_call_status.text = hint.toString()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showStatusHintWithAnim(hint: String) {
        // The previous animator is cancelled first so that only one update listener writes to
        // tv_call_status.
        valueAnimator?.cancel()
        valueAnimator = null
        // ofInt(0, 4) over 1000 ms, repeated forever. The value 4 maps to index 0 (4 % 4), so the
        // suffix cycles from blank to three dots about every quarter second. For example, value 2
        // appends ". .  " to the hint.
        valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000)
        valueAnimator?.repeatCount = -1
        valueAnimator?.addUpdateListener {
            val value = it.animatedValue as Int
            tv_call_status.text = "$hint${scoreText[value % scoreText.size]}"
        }
        valueAnimator?.start()
    }

    override fun finishRtc() {
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun showTime(time: String?) {
        if (time != null) {
            tv_time.visible()
            tv_time.text = time.toString()
        }
    }

    /**
     * 显示Toast状态提示信息
     */
    override fun showToastStatusHint(hint: String) {
        // run here is Kotlin's scope function on the Handler. The order is: drop the pending
        // dismiss, post the new text, then schedule a fresh dismiss. A hint at 0 s followed by one
        // at 1.5 s is therefore hidden at 3.5 s.
        mMainHandler.run {
            removeCallbacks(mToastDismissRunnable)
            post {
                tv_status.visible()
                tv_status.text = hint
            }
            postDelayed(mToastDismissRunnable, 2000)
        }
    }

    override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
    }

    override fun onSwitchMicrophoneResult(enable: Boolean) {
        // The selected state marks the microphone as off.
        tv_mute.isSelected = !enable
    }

    override fun initEventAndData() {
        RtcStarer.toastDelegate = this

        // The presenter is initialised before initCurStatus, which reads the microphone state back
        // from it.
        presenter.init(flt_big_video, flt_min_video)
        RtcStarer.calleeInfo?.let {
            ImageLoader.loadAvatar(it.icon, iv_head)
            tv_name.text = it.friendName
        }
        RtcSensorListener(mActivity).init()
        //开启屏幕长亮模式
        keepScreenOn()
        initCurStatus()
        val dpx1 = dpx(90)
        val dpx2 = dpx(172)
        val gestureFloat = GestureFloat(dpx1, dpx2)
        // onClick swaps the two feeds only while connected. onMove places the small window by
        // rewriting its ConstraintLayout margins and then invalidates ctl_f.
        gestureFloat.onGestureBack = object : GestureFloat.OnGestureBack {
            override fun onClick() {
                if (RtcStarer.getChatStatus()?.curStatus == RtcStatus.RTC_CONNECTED) {
                    presenter.switchVideo()
                }
            }

            override fun onMove(left: Int, top: Int) {
                val layoutParams = flt_min_video.layoutParams as ConstraintLayout.LayoutParams //取小窗口当前的布局参数
                layoutParams.leftMargin = left
                layoutParams.topMargin = top
                flt_min_video.layoutParams = layoutParams
                ctl_f.invalidate()
            }
        }
        flt_min_video.setOnTouchListener(gestureFloat)
    }

    override fun initViewClick() {
        // tv_refuse and tv_mute both hang up; tv_mute's label switches between refuse and hang-up
        // depending on the status.
        RxView.clicks(tv_refuse).throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS).subscribe {
            log("tv_refuse  当前状态 ${RtcStarer.curStatus}")
            presenter.hangUp()
        }
        RxView.clicks(tv_mute).throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS).subscribe {
            log("tv_mute  当前状态 ${RtcStarer.curStatus}")
            presenter.hangUp()
        }

        RxView.clicks(tv_handsfree).throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS).subscribe {
            log("tv_handsfree  当前状态 ${RtcStarer.curStatus}")
            // Before the call connects, answering goes through RtcStarer.checkNetWorkData, which
            // runs presenter.accept in its callback.
            if (isConnected) {
                presenter.switchCamera()
            } else {
                RtcStarer.checkNetWorkData(mActivity) {
                    presenter.accept()
                }
            }
        }

        // The activity finishes only when RtcFloatManager reports that the floating window was
        // shown; otherwise the screen stays.
        RxView.clicks(iv_float).throttleFirst(MIN_CLICK_TIME, TimeUnit.SECONDS).subscribe {
            showFloat()
        }
        cl_content.setOnClickListener { setBanVisibility() }
        flt_big_video.setOnClickListener { setBanVisibility() }

        flt_min_video.setOnClickListener {
            if (RtcStarer.getChatStatus()?.curStatus == RtcStatus.RTC_CONNECTED) {
                presenter.switchVideo()
            }
        }
    }

    private fun setBanVisibility() {
        // Taps do nothing until the call is connected. Showing the overlay schedules a new
        // five-second hide. Hiding it removes the pending hide, so the runnable cannot fire later
        // on an overlay that was shown again.
        if (isConnected) {
            if (cl_content.isGone()) {
                cl_content.postDelayed(runs, 5000)
                cl_content.visible()
            } else {
                cl_content.removeCallbacks(runs)
                cl_content.gone()
            }
        }
    }

    private fun initCurStatus() {
        tv_mute.isSelected = !presenter.isMicrophoneEnable()
    }

    /**
     * Returns showCallFloat's result. When delayFinish is true, finish runs 200 ms later on the
     * main handler instead of immediately.
     */
    private fun showFloat(delayFinish: Boolean = false): Boolean {
        return RtcFloatManager.showCallFloat().also {
            if (it) {
                if (delayFinish)
                    mMainHandler.postDelayed({ finish() }, 200)
                else
                    finish()
            }
        }
    }

    override fun onHeadsetStateChanged(connected: Boolean) {

    }

    /**
     * removeView is called before super.finish, so every exit path releases the video views first:
     * finishRtc, the floating window, or a direct finish.
     */
    override fun finish() {
        presenter.removeView()
        super.finish()
    }

    private fun closeKeepScreenOn() = window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    private fun keepScreenOn() = window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    override fun show(text: String) {
        showToastStatusHint(text)
    }

    /**
     * The keyguard is re-enabled only if a lock was taken on an older SDK. Any open permission
     * request dialog is dismissed before the base class tears down.
     */
    override fun onDestroy() {
        mPermissionDispose?.dispose()
        mKeyguardLock?.reenableKeyguard()
        mKeyguardLock = null
        presenter.dispose()
        //关闭权限请求弹窗
        RtcStarer.dismissPermissionRequestDialog()
        super.onDestroy()
        // Cancelling the infinitely repeating animator stops it from writing to tv_call_status
        // after destruction.
        valueAnimator?.cancel()
        valueAnimator = null
    }

    override fun finishWithCallTimeOut() {

    }

    override fun refreshUIWithStatus(curStatus: RtcStatus) {
        mLaunchJob(mMain) {
            refreshButtonVisibility(curStatus)
        }
    }

    fun log(v: String) {
        Mloger.d("视频通话   $v")
    }

    override fun getContext(): VideoCallActivity {
        return this
    }

    /**
     * Volume keys go to RingtoneUtils.volumeProxy first. The back key is consumed here and
     * onBackPressed is empty, so back never leaves the call. The screen closes through the hang-up
     * button, the floating window, or finishRtc.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (RingtoneUtils.volumeProxy(keyCode, event)) {
            true
        } else when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
    }
}
