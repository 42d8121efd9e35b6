/*
 * Runs the full-screen UI of a group voice call as the view half of an MVP pair. The presenter and
 * RtcStarer report call state, and the activity switches between a ringing layout with accept and
 * refuse buttons and an in-call layout with hang-up, mute and speakerphone buttons.
 * refreshUIWithStatus is the main entry: it sizes the member grid through GroupMemberViewHelper
 * and picks a layout, and mShowedDialingUI keeps each layout from being built twice in a row. A
 * sensor listener toggles the keep-screen-on flag and is paused while speakerphone is on. Status
 * hints animate dots in tvTime until showTime writes the call time.
 */
package com.jallalia.module.rtcui.ui

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.gvoice.GVoiceLog
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.contract.GroupVoiceContract
import com.jallalia.module.rtcui.presenter.RtcGroupVoicePresenter
import com.jallalia.module.rtcui.view.GroupMemberViewHelper
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.ScreenUtils
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.rtc.feature.utils.RtcSensorListener
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.rtc_ui_activity_rtc_rroup_voice.*
import kotlinx.coroutines.delay

@RequiresPresenter(RtcGroupVoicePresenter::class)
class RtcGroupVoiceActivity : BaseMVPPopupActivity<RtcGroupVoicePresenter>(),
    GroupVoiceContract.View {
    /**
     * True until the first sensor callback that reaches the earphone hint; that first hint is
     * delayed by two seconds, and later ones show at once.
     */
    private var mFirstSensorCallback = true
    /**
     * Hang-up, mute and speakerphone views stay null until showConnectedBtns finds them, so every
     * use goes through ?.
     */
    private var mTvHangup: TextView? = null
    private var mTvMute: TextView? = null
    private var mTvSpeakerphone: TextView? = null
    /**
     * Ring views stay null until showRingBtns finds them.
     */
    private var mRingBtnContainer: ConstraintLayout? = null
    private var mTvAccept: TextView? = null
    private var mTvRefuse: TextView? = null
    private var mSensorListener: RtcSensorListener? = null

    override fun getContentViewId(): Int =
        R.layout.rtc_ui_activity_rtc_rroup_voice

    /**
     * Back is swallowed here and in onKeyDown; the action bar back button is the way out, and it
     * opens the call float.
     */
    override fun onBackPressed() {
        //禁止后退
    }

    override fun initEventAndData() {
        KeyBoardUtils.hideSoftInput(mActivity)
        // initCurStatus below queries the presenter, so the presenter is initialised first.
        presenter.init()
        RtcStarer.getCalleeInfo()
        // Falls back to an empty title when the group is not found by chatId.
        cusActionBar.setTitleText(IMGroupManager.getInstance().groupManager.getGroupDBById(RtcStarer.chatId)?.getGroupName() ?: "")
        mSensorListener = RtcSensorListener(mActivity)
        mSensorListener?.let {
            it.init()
            // Every proximity change goes to changeScreenStatus.
            it.setOnSensorChangeListener { closeToScreen -> changeScreenStatus(closeToScreen) }
        }
        // The in-call views are usually still null here, so this only has an effect if they were
        // already found; showConnectedBtns repeats it after finding them.
        initCurStatus()
        RtcStarer.checkPermission(this)
    }

    private fun initCurStatus() {
        mTvSpeakerphone?.isSelected = presenter.isSpeakerphoneEnable()
        mTvMute?.isSelected = !presenter.isMicrophoneEnable()
    }

    override fun initViewClick() {
        cusActionBar?.back?.setOnClickListener {
            // The hint status is recorded before the dialog is shown, so the dialog is offered at
            // most once; after that the button minimises straight away.
            if (!RtcStarer.hasShowVoiceRtcFloatHint()) {
                RtcStarer.updateVoiceRtcFloatHintStatus()
                ConfirmDialog().setConfirm(getString(R.string.txt_i_know))
                    .setTitle("最小化后，声音会通过扬声器播放")
                    .setConfirmListener { showFloat() }
                    .show(mActivity)
            } else {
                showFloat()
            }
        }
        cusActionBar?.title?.textSize = 14f
        cusActionBar?.title?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.rtc_ui_call_safe,
            0,
            0,
            0
        );
    }

    /**
     * 显示通话浮窗
     */
    private fun showFloat() {
        // Closes this activity without hanging up; presenter.dispose still runs in onDestroy.
        RtcFloatManager.showCallFloat()
        finish()
    }

    override fun onPause() {
        super.onPause()
        mSensorListener?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the sensor only when speakerphone is off, matching onSwitchSpeakerPhoneResult; a
        // null view counts as off.
        if (mTvSpeakerphone?.isSelected != true) {
            mSensorListener?.onResume()
        }
    }

    var valueAnimator: ValueAnimator? = null

    override fun onDestroy() {
        // The permission dialog is dismissed before super.onDestroy; the animator is then
        // cancelled so its listener stops writing tvTime, and the sensor and presenter are
        // released last.
        RtcStarer.dismissPermissionRequestDialog()
        super.onDestroy()
        valueAnimator?.cancel()
        valueAnimator = null
        //注销监听器
        mSensorListener?.onDestroy()
        presenter.dispose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys go to RingtoneUtils.volumeProxy; the event is consumed when that returns
        // true or when the key is back.
        if (RingtoneUtils.volumeProxy(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSwitchMicrophoneResult(enable: Boolean) {
        // Selected mute means the microphone is off.
        mTvMute?.isSelected = !enable
    }

    override fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean) {
        mTvSpeakerphone?.isSelected = enableSpeakerPhone
        // The sensor listener is paused while speakerphone is on and resumed when it is off.
        if (enableSpeakerPhone) {
            mSensorListener?.onPause()
        } else {
            mSensorListener?.onResume()
        }
    }


    /**
     * Runs on the main coroutine scope. mShowedDialingUI is set to the opposite of the layout
     * about to be built, because showRingBtns only proceeds when it is true and showConnectedUI
     * only when it is false. Example: CALLEE_RINGING sets it true, so showRingBtns runs and resets
     * it to false; a later RTC_CONNECTED finds it false, so showConnectedUI runs and sets it true.
     * CALLER_SEND_INVITE sets it false, so showConnectedUI runs. CALLEE_ACCEPT_INVITE after
     * ringing finds it false, so showRingBtns does nothing.
     */
    override fun refreshUIWithStatus(curStatus: RtcStatus) {
        mMain.mLaunch {
            if (curStatus == RtcStatus.CALLEE_RINGING || curStatus == RtcStatus.CALLER_SEND_INVITE) {
                val screenWidth = ScreenUtils.getScreenWidth()
                // The grid starts at full screen width; the ring and in-call layouts then narrow
                // it by their margin.
                GroupMemberViewHelper.init(groupMemberLayout, screenWidth)
                mShowedDialingUI = curStatus != RtcStatus.CALLER_SEND_INVITE
                mSensorListener?.startSensorListener()
            }
            refreshButtonVisibility(curStatus)
        }
    }

    /**
     * 初始化通话界面的间距
     */
    private fun initDialingMemberUI() {
        updateMemberLayoutHMargin(0)
    }

    /**
     * 初始化振铃界面的间距
     */
    private fun initRingMemberUI() {
        // Leaves a 38 dp margin on each side of the member grid.
        updateMemberLayoutHMargin(DensityUtil.dp2px(mActivity, 38f).toInt())
    }

    /**
     * 更新父布局的行距
     */
    private fun updateMemberLayoutHMargin(margin: Int) {
        Mloger.d(
            "updateMemberLayoutHMargin =========== ${groupMemberLayout.layoutParams}"
        )
        // The margin is taken off both sides. Example: margin 114 px on a 1080 px screen gives
        // 1080 - 228 = 852 px.
        val width = ScreenUtils.getScreenWidth() - margin * 2
        GroupMemberViewHelper.updateWidth(width)
    }

    override fun showStatusHint(hint: String) {
        mMain.mLaunch {
            val curStatus = RtcStarer.getChatStatus()?.curStatus
            GVoiceLog.d("Rtc curStatus = $curStatus hint = $hint")
            // An empty hint only stops the animation; the last text stays in tvTime.
            if (TextUtils.isEmpty(hint)) {
                valueAnimator?.cancel()
            } else {
                // The branch follows the status held by RtcStarer, not the status that triggered
                // the hint.
                when (curStatus) {
                    RtcStatus.CALLER_SEND_INVITE,
                    RtcStatus.CALLEE_RINGING,
                    RtcStatus.CALLER_WAITING
                    -> {
                        showStatusHintWithAnim(hint)
                    }
                    RtcStatus.RTC_CONNECTED
                    -> {
                        // Once connected the dot animation is cancelled so it stops overwriting
                        // the call time written by showTime.
                        valueAnimator?.cancel()
                        delay(1000)
                    }
                    else
                    -> {
                        valueAnimator?.cancel()
                    }
                }
            }
        }
    }

    /**
     * Outside refreshUIWithStatus, true means showConnectedUI ran last and false means
     * showRingBtns ran last.
     */
    var mShowedDialingUI = false

    /**
     * Dot frames for the animated hint; each is five characters long, so the hint text keeps the
     * same length from frame to frame.
     */
    var scoreText =
        arrayOf(
            "     ",
            ".    ",
            ". .  ",
            ". . ."
        )

    private fun showStatusHintWithAnim(hint: String) {
        // Cancels any running animator so that only one of them writes tvTime.
        valueAnimator?.cancel()
        valueAnimator = null

        // ofInt(0, 4) steps through 0..4 in each one-second cycle and repeats until cancelled. At
        // 0 the hint is followed by blanks, and at 3 it is followed by three dots.
        valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000)
        // The hint takes the time's place until the call connects; 4 % 4 wraps to the blank suffix.
        valueAnimator?.addUpdateListener {
            val currentPlayTime = it.animatedValue as Int
            tvTime.visibility = View.VISIBLE
            tvTime.text = hint + scoreText[currentPlayTime % scoreText.size]
        }
        valueAnimator?.repeatCount = ValueAnimator.INFINITE
        valueAnimator?.start()
    }

    override fun finishRtc() {
        finish()
    }

    override fun showTime(time: String?) {
        // A null time is ignored and the previous text stays.
        if (time != null) {
            tvTime.visibility = View.VISIBLE
            tvTime.text = time
        }
    }

    private fun refreshButtonVisibility(status: RtcStatus) {
        // Caller states reuse the in-call layout with the hang-up label. Callee ringing and accept
        // show the ring buttons, and the hang-up label changes to refuse.
        when (status) {
            RtcStatus.CALLER_SEND_INVITE,
            RtcStatus.CALLER_WAITING -> {
                showConnectedUI()
                mTvHangup?.text = "挂断"
            }
            RtcStatus.CALLEE_RINGING,
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                showRingBtns()
                mTvHangup?.text = "拒绝"
            }
            RtcStatus.RTC_CONNECTED ->
            {
                showConnectedUI()
                // Member info is refreshed through RtcStarer before the grid is synced with it.
                mMain.mLaunch {
                    RtcStarer.refreshGroupMemberInfo()
                    updateMembersInfo(RtcStarer.getGroupMembers())
                }
            }
            else -> {
            }
        }
    }

    /**
     * 信息状态发生改变后，传入成员信息刷新界面
     */
    private fun updateMembersInfo(members: List<RtcMemberInfo>?) {
        GroupMemberViewHelper.syncMemberInfo(members)
    }

    private fun showRingBtns() {
        // Runs only right after refreshUIWithStatus set the flag for ringing; clearing it lets a
        // later showConnectedUI proceed.
        if (!mShowedDialingUI) return
        mShowedDialingUI = false
        initRingMemberUI()
        vsRing.visibility = View.VISIBLE
        // The ring views are looked up only after vsRing is shown.
        mRingBtnContainer = findViewById<ConstraintLayout>(R.id.clRingBtnContainer)
        mTvAccept = findViewById<TextView>(R.id.tvAccept)
        mTvRefuse = findViewById<TextView>(R.id.tvRefuse)
        Mloger.d("$mTvAccept ================================ $mTvRefuse =============================== $mRingBtnContainer")
        mTvAccept?.setOnClickListener {
            presenter.acceptCall()
        }
        mTvRefuse?.setOnClickListener {
            presenter.hangUp()
        }
        mMain.mLaunch {
            RtcStarer.refreshGroupMemberInfo()
            updateMembersInfo(RtcStarer.getGroupMembers())
        }
    }

    private fun showConnectedUI() {
        // Returns when the in-call layout was already set up last.
        if (mShowedDialingUI) {
            return
        }
        initDialingMemberUI()
        mShowedDialingUI = true
        cusActionBar?.more?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rtc_ui_ic_add_member, 0, 0, 0)
        cusActionBar?.more?.setOnClickListener {

        }
        cusActionBar?.more?.visibility = View.VISIBLE
        showConnectedBtns()
    }

    private fun showConnectedBtns() {
        hideRingBtns()
        // A popup-style window is switched back to a full window once, through the base class.
        if (isPopStyle) {
            isPopStyle = false
            restoreFullWindow(this)
        }
        // Listeners are bound only the first time vsDialing is shown.
        if (vsDialing.visibility == View.VISIBLE) {
            return
        }
        vsDialing.visibility = View.VISIBLE
        mTvHangup = findViewById<TextView>(R.id.tvHandUp)
        mTvMute = findViewById<TextView>(R.id.tvMute)
        mTvSpeakerphone = findViewById<TextView>(R.id.tvSpeakerphone)
        // Syncs the mute and speakerphone selection with the presenter now that the views exist.
        initCurStatus()
        mTvHangup?.setOnClickListener {
            presenter.hangUp()
        }
        mTvMute?.setOnClickListener {
            presenter.switchMute()
        }
        mTvSpeakerphone?.setOnClickListener {
            presenter.switchSpeakerPhone()
        }
    }

    private fun hideRingBtns() {
        if (mRingBtnContainer?.visibility == View.VISIBLE) {
            mRingBtnContainer?.visibility = View.GONE
        }
    }

    override fun onHeadsetStateChanged(connected: Boolean) {

    }

    override fun getContext() = this

    internal fun changeScreenStatus(closeToScreen: Boolean) {
        // The screen may turn off while something is close to the sensor and stays on otherwise.
        if (closeToScreen) {
            closeKeepScreenOn()
        } else {
            keepScreenOn()
        }
        val curStatus = RtcStarer.getChatStatus()?.curStatus
        // No earphone hint while ringing; the screen flag has already been applied.
        if (curStatus == RtcStatus.CALLEE_RINGING) {
            return
        }
        // == false is false while the view is null, so no hint shows before the in-call layout
        // exists.
        if (mTvSpeakerphone?.isSelected == false && !closeToScreen) {
            if (mFirstSensorCallback) {
                mMain.mLaunch {
                    delay(2000)
                    showLongToast(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
                }
                // The flag is cleared when the delayed toast is launched, so a second callback
                // within those two seconds shows its toast at once.
                mFirstSensorCallback = false
            } else {
                showLongToast(StringUtils.getString(R.string.rtc_ui_call_use_earphone_hint))
            }
        }
    }

    override fun finishWithCallTimeOut() {
    }

    override fun showToastStatusHint(hint: String) {
        showLongToast(hint)
    }

    private fun showToastAndFinish(msg: String) {
        // Shows the message, then finishes the activity one second later.
        showLongToast(msg, 1000) {
            finish()
        }
    }

    /**
     * The message is shown through RtcStarer at once. time only delays the optional callback and
     * does not set how long the message is shown.
     */
    private fun showLongToast(msg: String, time: Long = 2000, back: (() -> Unit)? = null) {
        mMain.mLaunch {
            RtcStarer.showToastStatusHint(msg)
            delay(time)
            back?.let {
                back.invoke()
            }
        }
    }

    private fun closeKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
