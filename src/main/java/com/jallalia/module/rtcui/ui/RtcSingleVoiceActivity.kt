/*
 * Runs the screen for a one-to-one voice call, with SingleVoiceRtcPresenter holding the call logic
 * and calling back through the SingleVoiceContract.View methods below. Status changes come in
 * through refreshUIWithStatus and showStatusHint, which set which buttons show and what hint text
 * is drawn; button clicks go back to the presenter. The screen wakes over the lock screen,
 * swallows the back key, and leaves either by finish or by switching to the floating call window.
 * A proximity sensor listener turns keep-screen-on on and off, and it is paused while speakerphone
 * is selected. RtcStarer holds this activity as its toast delegate between onStart/onResume and
 * onPause.
 */
package com.jallalia.module.rtcui.ui

import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.SingleVoiceContract
import com.jallalia.module.rtcui.presenter.SingleVoiceRtcPresenter
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.delay

/**
 * Implements RtcStarer.IActivityToastDelegate so RtcStarer can send short hints to this screen
 * while it is registered as the delegate.
 */
@RequiresPresenter(SingleVoiceRtcPresenter::class)
class RtcSingleVoiceActivity : BaseMVPActivity<SingleVoiceRtcPresenter>(), SingleVoiceContract.View,
    RtcStarer.IActivityToastDelegate {

    private var mPermissionDispose: Disposable? = null

    /**
     * Set only below Android 8.1, where it is used to disable the keyguard; onDestroy re-enables
     * it and clears it so the lock screen comes back after the call.
     */
    private var mKeyguardLock: KeyguardManager.KeyguardLock? = null

    override fun getContentViewId() = R.layout.rtc_ui_activity_single_voice

    /**
     * On 8.1 and above the activity's own show-when-locked and turn-screen-on switches are used;
     * older versions need both the keyguard lock and the window flags to show the call over a
     * locked screen.
     */
    override fun initViewBefore() {
        // This manager is only read for the log line; the older branch gets its own
        // KeyguardManager.
        val manager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        Mloger.d("是否在锁屏状态下: " + manager?.isKeyguardLocked)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            //Android 8.1 以下处理方式
            mKeyguardLock = (getSystemService(Context.KEYGUARD_SERVICE)as? KeyguardManager)?.newKeyguardLock("RtcLockScreen")
            mKeyguardLock?.disableKeyguard()

            //唤醒锁屏
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
    }

    /**
     * A 0x0 EditText is added to the decor view and given focus so that no visible view takes it,
     * then the soft keyboard is hidden 500 ms later.
     */
    override fun initUI() {
        //添加一个不可见的输入框获取焦点，延迟收起软键盘
        val decorView = window.decorView as ViewGroup
        val fakeView = EditText(window.context)
        decorView.addView(fakeView, 0, 0)
        fakeView.requestFocus()
        mMainHandler.postDelayed({
            KeyBoardUtils.hideSoftInput(fakeView)
        }, 500)
    }

    /**
     * presenter.init() runs before calleeInfo is read and before initCurStatus, which asks the
     * presenter for the speaker and microphone state. If the permission check fails, the call is
     * hung up.
     */
    override fun initEventAndData() {
        RtcStarer.setToastDelegate(this)
        //initData
        presenter.init()
        RtcStarer.calleeInfo?.let {
            ImageLoader.loadAvatar(it.icon, findViewById<AppCompatImageView>(R.id.imgAvatar))
            findViewById<TextView>(R.id.tvUsername).text = it.friendName
        }
        mSensorListener = RtcSensorListener(mActivity)
        mSensorListener?.init()
        mSensorListener?.setOnSensorChangeListener { closeToScreen ->
            changeScreenStatus(closeToScreen)
        }
        initCurStatus()
        RtcStarer.checkPermission(
            this, rationaleRsp = {},
            failRsp = { presenter.hangUp() }
        )
    }

    /**
     * The mute button's selected state is the opposite of microphone enabled, so a selected tvMute
     * means muted.
     */
    private fun initCurStatus() {
        findViewById<TextView>(R.id.tvSpeakerphone).isSelected = presenter.isSpeakerphoneEnable()
        findViewById<TextView>(R.id.tvMute).isSelected = !presenter.isMicrophoneEnable()
    }

    /**
     * The action bar's back arrow minimizes to the floating window; if RtcFloatManager will not
     * show it, the screen stays open.
     */
    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar)?.back?.setOnClickListener {
            showFloat()
        }
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.textSize = 14f
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.compoundDrawablePadding =
            DensityUtil.sp2px(mActivity, 4f)
        findViewById<CusActionBar>(R.id.cusActionBar)?.title?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.rtc_ui_call_safe, 0, 0, 0
        )
        findViewById<TextView>(R.id.tvAccept).setOnClickListener {
            presenter.acceptCall()
        }
        findViewById<TextView>(R.id.tvHandUp).setOnClickListener {
            presenter.hangUp()
        }
        findViewById<TextView>(R.id.tvMute).setOnClickListener {
            presenter.switchMute()
        }
        // Choosing a quick reply hangs up first, then after 200 ms either sends the chosen text
        // or, for the fourth option, opens the custom reply page, and after 500 ms finishes. The
        // two delays keep the reply step ahead of finish(). The fourth option is found by
        // comparing the item text with its string resource.
        findViewById<TextView>(R.id.tv_quick_reply).setOnClickListener {
            CenterListDialog(true)
                .setTitle(getString(R.string.rtc_ui_quick_reply_dialog_title))
                .setContent(
                    Pair(getString(R.string.rtc_ui_quick_reply1), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply2), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply3), 0),
                    Pair(getString(R.string.rtc_ui_quick_reply4), 0),
                )
                .setItemListener {
                    presenter.hangUp()
                    mMainHandler.postDelayed({
                        if (it == getString(R.string.rtc_ui_quick_reply4)) {
                            RtcStarer.rtcMsgListener?.goQuickReply(mActivity)
                        } else {
                            RtcStarer.rtcMsgListener?.quickReply(it)
                        }
                    }, 200)
                    mMainHandler.postDelayed({
                        finish()
                    }, 500)
                }
                .show(mActivity)
        }
        findViewById<TextView>(R.id.tvSpeakerphone).setOnClickListener {
            presenter.switchSpeakerPhone()
        }
    }

    /**
     * Returns whether the floating window was shown, and finishes only in that case, either at
     * once or 200 ms later when delayFinish is true.
     */
    private fun showFloat(delayFinish: Boolean = false): Boolean {
        val show = RtcFloatManager.showCallFloat()
        if (show) {
            if (delayFinish) {
                mMainHandler.postDelayed({
                    finish()
                }, 200)
            } else {
                finish()
            }
        }
        return show
    }

    /**
     * Tells RtcStarer the activity is no longer being opened and registers this screen as the
     * toast delegate again.
     */
    override fun onStart() {
        super.onStart()
        RtcStarer.setOpenActivity(false)
        RtcStarer.setToastDelegate(this)
    }

    /**
     * Back is swallowed here and in onKeyDown, so the call can only be left through hang-up, the
     * float window or finish().
     */
    override fun onBackPressed() {
        // 返回键不做处理
    }

    /**
     * Hints from RtcStarer are not routed here while the screen is paused, and the proximity
     * sensor stops listening.
     */
    override fun onPause() {
        super.onPause()
        RtcStarer.resetToastDelegate()
        mSensorListener?.onPause()
    }

    /**
     * The sensor is resumed only when speakerphone is off, matching onSwitchSpeakerPhoneResult,
     * because near-face screen handling only matters in earpiece mode.
     */
    override fun onResume() {
        super.onResume()
        RtcStarer.setToastDelegate(this)
        if (!findViewById<TextView>(R.id.tvSpeakerphone).isSelected) {
            mSensorListener?.onResume()
        }
    }

    /**
     * Releases the permission subscription, the presenter and any permission dialog, then stops
     * the hint animation and the sensor, and finally restores the keyguard on older versions.
     */
    override fun onDestroy() {
        mPermissionDispose?.dispose()
        presenter.dispose()
        RtcStarer.dismissPermissionRequestDialog()
        super.onDestroy()
        valueAnimator?.cancel()
        valueAnimator = null
        mSensorListener?.onDestroy()
        mKeyguardLock?.reenableKeyguard()
        mKeyguardLock = null
    }

    override fun onSwitchMicrophoneResult(enable: Boolean) {
        findViewById<TextView>(R.id.tvMute).isSelected = !enable
    }

    /**
     * Speakerphone on pauses the proximity sensor and speakerphone off resumes it, so the selected
     * state and the sensor state stay in step.
     */
    override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
        findViewById<TextView>(R.id.tvSpeakerphone).isSelected = enableSpeakerPhone
        if (enableSpeakerPhone) {
            mSensorListener?.onPause()
        } else {
            mSensorListener?.onResume()
        }
    }

    /**
     * While a headset is connected the speakerphone toggle is disabled.
     */
    override fun onHeadsetStateChanged(connected: Boolean) {
        findViewById<TextView>(R.id.tvSpeakerphone).isEnabled = !connected
    }

    /**
     * Runs on the main dispatcher; the proximity sensor is started only while ringing or sending
     * an invite, and the button layout is refreshed for every status.
     */
    override fun refreshUIWithStatus(curStatus: RtcStatus) {
        mLaunch(mMain) {
            if (curStatus == RtcStatus.CALLEE_RINGING
                || curStatus == RtcStatus.CALLER_SEND_INVITE
            ) {
                mSensorListener?.startSensorListener()
            }
            refreshButtonVisibility(curStatus)
        }
    }

    /**
     * An empty hint stops the animation and hides the hint view whatever the status is. Otherwise
     * the status read from RtcStarer picks the style: ringing, invite and waiting get the animated
     * dots, connected shows the text for one second and then hides it, and any other status shows
     * static text.
     */
    override fun showStatusHint(hint: String) {
        mLaunch(mMain) {
            val status = RtcStarer.chatStatus?.curStatus
            GVoiceLog.d("Rtc curStatus = $status hint = $hint")
            if (TextUtils.isEmpty(hint)) {
                valueAnimator?.cancel()
                findViewById<TextView>(R.id.tvStatusHint).gone()
                return@mLaunch
            }
            when (status) {
                RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLEE_RINGING -> {
                    showStatusHintWithAnim(hint)
                }
                RtcStatus.CALLER_WAITING -> {
                    showStatusHintWithAnim(hint)
                }
                RtcStatus.RTC_CONNECTED -> {
                    //临时显示，1s后自动消失
                    valueAnimator?.cancel()
                    findViewById<TextView>(R.id.tvStatusHint).visible()
                    findViewById<TextView>(R.id.tvStatusHint).text = hint
                    // The suspend delay keeps the hint up for 1000 ms without blocking the main
                    // thread, then hides it.
                    delay(1000)
                    findViewById<TextView>(R.id.tvStatusHint).gone()
                }
                else -> {
                    valueAnimator?.cancel()
                    findViewById<TextView>(R.id.tvStatusHint).visibility =
                        if (TextUtils.isEmpty(hint)) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.tvStatusHint).text = hint
                }
            }
        }
    }

    /**
     * The animator counts 0 to 4 over 1000 ms and repeats forever; each value indexes scoreText
     * modulo its size, so 2 gives ". .  " and 4 wraps to index 0, the blank suffix. Any earlier
     * animator is cancelled first so only one updates the view.
     */
    private fun showStatusHintWithAnim(hint: String) {
        valueAnimator?.cancel()
        valueAnimator = null
        valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000).apply {
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val curIndex = it.animatedValue as Int
                val text = findViewById<TextView>(R.id.tvStatusHint)
                text.text = hint + scoreText[curIndex % scoreText.size]
            }
            start()
        }
    }

    override fun finishRtc() {
        finish()
    }

    /**
     * A call timeout leaves this screen unchanged.
     */
    override fun finishWithCallTimeOut() {
        // do nothing.
    }

    /**
     * A null time is ignored; the first non-null time makes tvTime visible, and it stays visible.
     */
    override fun showTime(time: String?) {
        time?.let {
            findViewById<TextView>(R.id.tvTime).visible()
            findViewById<TextView>(R.id.tvTime).text = it
        }
    }

    /**
     * Maps each status to a button layout. Outgoing invite or waiting shows only a cancel button.
     * Incoming shows accept and refuse, with quick reply only while ringing. Connected shows
     * hang-up, mute and speaker. Canceled keeps accept only for the callee. Any other status
     * leaves the views as they are.
     */
    private fun refreshButtonVisibility(status: RtcStatus) {
        when (status) {
            RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING -> {
                findViewById<TextView>(R.id.tvMute).gone()
                findViewById<TextView>(R.id.tvSpeakerphone).gone()
                findViewById<TextView>(R.id.tvAccept).gone()
                findViewById<TextView>(R.id.tvHandUp).visible()
                findViewById<TextView>(R.id.tvHandUp).text = StringUtils.getString(R.string.txt_cancel)
                findViewById<TextView>(R.id.tv_quick_reply).gone()
            }

            RtcStatus.CALLEE_RINGING, RtcStatus.CALLEE_ACCEPT_INVITE -> {
                findViewById<TextView>(R.id.tvMute).gone()
                findViewById<TextView>(R.id.tvSpeakerphone).gone()
                findViewById<TextView>(R.id.tvHandUp).visible()
                findViewById<TextView>(R.id.tvAccept).visible()
                findViewById<TextView>(R.id.tvHandUp).text = StringUtils.getString(R.string.rtc_ui_refuse)
                if (status == RtcStatus.CALLEE_RINGING) {
                    findViewById<TextView>(R.id.tv_quick_reply).visible()
                } else {
                    findViewById<TextView>(R.id.tv_quick_reply).gone()
                }
            }

            RtcStatus.RTC_CONNECTED -> {
                findViewById<TextView>(R.id.tvHandUp).visible()
                findViewById<TextView>(R.id.tvMute).visible()
                findViewById<TextView>(R.id.tvSpeakerphone).visible()
                findViewById<TextView>(R.id.tvAccept).gone()
                findViewById<TextView>(R.id.tvHandUp).text = StringUtils.getString(R.string.rtc_ui_hang_up)
                findViewById<TextView>(R.id.tv_quick_reply).gone()
            }

            RtcStatus.RTC_CANCELED -> {
                findViewById<TextView>(R.id.tvHandUp).visible()
                if (!presenter.isCaller()) {
                    findViewById<TextView>(R.id.tvAccept).visible()
                } else {
                    findViewById<TextView>(R.id.tvAccept).gone()
                }
                findViewById<TextView>(R.id.tvMute).gone()
                findViewById<TextView>(R.id.tvSpeakerphone).gone()
                findViewById<TextView>(R.id.tv_quick_reply).gone()
            }

            else -> {
            }
        }
    }

    /**
     * Main-thread handler shared by the delayed keyboard hide, the delayed finishes and the status
     * toast's show and dismiss.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the running dot animation so it can be cancelled by a new hint, an empty hint, a
     * connected hint or onDestroy.
     */
    var valueAnimator: ValueAnimator? = null

    /**
     * Every suffix is five characters wide, so the hint text does not shift as the dots change.
     */
    var scoreText = arrayOf("     ", ".    ", ". .  ", ". . .")

    /**
     * Volume keys go to RingtoneUtils.volumeProxy first; if it handles the key the event is
     * consumed. Back is always consumed, and other keys fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (RingtoneUtils.volumeProxy(keyCode, event)) {
            return true
        }
        //拦截back事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    //region 传感器和耳机接口
    private var mFirstSensorCallback = true
    private var mSensorListener: RtcSensorListener? = null

    /**
     * Near the face, keep-screen-on is cleared so the screen can turn off; away from the face it
     * is set again. The earpiece hint is then shown only when the call is not ringing,
     * speakerphone is off and the phone is away from the face.
     */
    private fun changeScreenStatus(closeToScreen: Boolean) {
        if (closeToScreen) {
            closeKeepScreenOn()
        } else {
            keepScreenOn()
        }

        val status = RtcStarer.chatStatus?.curStatus
        if (status != RtcStatus.CALLEE_RINGING
            && !findViewById<TextView>(R.id.tvSpeakerphone).isSelected) {
            if (closeToScreen) return
            if (mFirstSensorCallback) {
                val hint = StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint)
                RtcStarer.showToastStatusHint(hint)
            } else {
                val hint = StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint)
                RtcStarer.showToastStatusHint(hint)
            }
        }
    }

    /**
     * Removing the pending dismiss first gives each new hint its full two seconds; for example, a
     * second hint one second after the first is still shown for two seconds after it arrives.
     */
    override fun showToastStatusHint(hint: String) {
        mMainHandler.removeCallbacks(mToastDismissRunnable)
        mMainHandler.post {
            findViewById<TextView>(R.id.tvStatus).visible()
            findViewById<TextView>(R.id.tvStatus).text = hint
        }
        mMainHandler.postDelayed(mToastDismissRunnable, 2 * 1000L)
    }

    /**
     * Uses a null-safe call in case tvStatus cannot be found when the runnable runs.
     */
    private val mToastDismissRunnable = Runnable {
        findViewById<TextView>(R.id.tvStatus)?.gone()
    }

    /**
     * Clearing FLAG_KEEP_SCREEN_ON lets the system turn the screen off on its normal timeout.
     */
    private fun closeKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
//endregion

    override fun getContext() = this

    /**
     * Text sent through the toast delegate is shown the same way as status hints, in tvStatus for
     * two seconds.
     */
    override fun show(text: String) {
        showToastStatusHint(text)
    }
}
