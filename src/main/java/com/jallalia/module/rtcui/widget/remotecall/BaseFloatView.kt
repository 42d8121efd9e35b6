/*
 * Base class of the floating voice and video call views: it keeps the window snapped to the left
 * or right screen edge and swaps the background of the subclass's getFloat() view to match that
 * side. Each step handles two modes, normal mode, which moves the view by leftMargin through
 * updateViewLayout, and system mode, which moves the window by x through mWindowManager. onCreate
 * stores the context and screen width, and onViewCreated registers a broadcast receiver whose
 * handler re-reads the width and re-snaps to the side remembered in isLeft; detach unregisters it.
 * Dragging sets the floating background, and releasing snaps by comparing x with half the screen
 * width.
 */
package com.jallalia.module.rtcui.widget.remotecall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.AbsDokitView
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewLayoutParams
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

/**
 * 视频和语音的基父类
 */
abstract class BaseFloatView : AbsDokitView() {
    /**
     * Subclasses return the view whose background is swapped; null skips the change.
     */
    abstract fun getFloat(): View?
    private var mContext: Context? = null
    /**
     * Used as the right edge when snapping; re-read on every configuration broadcast.
     */
    var screenWidth = 0

    /**
     * Side chosen on the last release, reused after rotation to snap to the same edge; false means
     * right.
     */
    private var isLeft = false

    override fun onCreate(context: Context) {
        mContext = context
        screenWidth = DensityUtil.getScreenWidth(context)
    }

    override fun onViewCreated(rootView: FrameLayout) {
        registerConfigChangeReceiver()
    }

    override fun initDokitViewLayoutParams(params: DokitViewLayoutParams?) {
        Mloger.d("initDokitViewLayoutParams")

        // Starts at y 100 against the right edge; e.g. width 1080 and a 200-wide root view give x
        // 880.
        params?.y = 100
        params?.x = screenWidth - rootView.width
        params?.height = DokitViewLayoutParams.WRAP_CONTENT
        params?.width = DokitViewLayoutParams.WRAP_CONTENT
    }

    override fun onMove(rawX: Int, rawY: Int, downRawX: Int, downRawY: Int) {
        super.onMove(rawX, rawY, downRawX, downRawY)
        //点击与滑动事件模式下都回复成半透模式
        updateBg(R.drawable.rtc_ui_float_bg_floating)
    }

    override fun onUp(x: Int, y: Int) {
        Mloger.d("${systemLayoutParams == null} ================= ")
        if (isNormalMode) {
            normalLayoutParams?.let {
                // Example: width 1080, released at x 600 > 540, so the view snaps right with
                // leftMargin 1080 minus its width.
                if (x > screenWidth / 2) {
                    it.leftMargin = screenWidth - rootView.width
                    isLeft = false
                } else {
                    it.leftMargin = 0
                    isLeft = true
                }
                updateViewLayout(it.javaClass.name, false);
            }
        } else {
            systemLayoutParams?.let {
                if (x > screenWidth / 2) {
                    it.x = screenWidth - rootView.width
                    isLeft = false
                    updateBgCornerByPosition(false)
                } else {
                    updateBgCornerByPosition(true)
                    it.x = 0
                    isLeft = true
                }
                mWindowManager.updateViewLayout(getRootView(), it)
            }
        }
        super.onUp(x, y)
    }

    override fun onEnterBackground() {
        super.onEnterBackground()
        Mloger.d("===============================onEnterBackground")
        systemLayoutParams?.let {
            // Picks the side from the current x rather than isLeft, and leaves isLeft unchanged.
            if (it.x > screenWidth / 2) {
                it.x = screenWidth - rootView.width
                updateBgCornerByPosition(false)
            } else {
                updateBgCornerByPosition(true)
                it.x = 0
            }
            mWindowManager.updateViewLayout(getRootView(), it)
        }
    }

    /**
     * 根据float窗口XY是否靠近两边来决定边框粒子显示左右
     */
    private fun updateBgCornerByPosition(leftPosition: Boolean) {
        // A left position maps to rtc_ui_float_bg_right and a right position to
        // rtc_ui_float_bg_left.
        if (leftPosition) updateBg(R.drawable.rtc_ui_float_bg_right)
        else updateBg(R.drawable.rtc_ui_float_bg_left)
    }

    private fun updateBg(@DrawableRes resId: Int) {
        getFloat()?.setBackgroundResource(resId)
    }

    override fun onResume() {
        super.onResume()
        Mloger.d("onResume")
        // Normal mode resets the size to wrap content; system mode only swaps the floating
        // background set in onMove back to the side-specific one.
        if (isNormalMode) {
            getNormalLayoutParams().width = DokitViewLayoutParams.WRAP_CONTENT
            getNormalLayoutParams().height = DokitViewLayoutParams.WRAP_CONTENT
            invalidate()
        } else {
            if (systemLayoutParams.x > screenWidth / 2) {
                updateBgCornerByPosition(false)
            } else {
                updateBgCornerByPosition(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun detach() {
        // Pairs with the registration in onViewCreated and runs before super.detach.
        getContext().unregisterReceiver(mConfigChangeReceiver)
        super.detach()
    }

    protected fun finish() {
        // Goes through RtcFloatManager with isReal true, so its shown flag and float wish are
        // cleared along with the detach.
        RtcFloatManager.removeCallFloat()
    }

    /**
     * 注册屏幕切换监听
     */
    private fun registerConfigChangeReceiver() {
        val intentFilter = IntentFilter()
        // Both actions reach the same handler, so closing system dialogs also re-snaps the window.
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED")
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        // On API 33 and above the overload taking a flags argument is used.
        if (Build.VERSION.SDK_INT >= 33)
            getContext().registerReceiver(mConfigChangeReceiver, intentFilter, 4)
        else
            getContext().registerReceiver(mConfigChangeReceiver, intentFilter)
    }

    private val mConfigChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onSreenOrientationConfigChange()
        }
    }

    fun onSreenOrientationConfigChange() {
        Mloger.d("onSreenOrientationConfigChange getRotation = ${mWindowManager.defaultDisplay.rotation}")
        // Returns early when a broadcast arrives before onCreate or without a root view.
        if (mContext == null || getRootView() == null) {
            return
        }

        // The width changes on rotation, while isLeft keeps the side, so the window ends at the
        // same edge.
        screenWidth = DensityUtil.getScreenWidth(mContext!!)
        if (isNormalMode) {
            normalLayoutParams?.let {
                if (!isLeft) {
                    it.leftMargin = screenWidth - rootView.width
                } else {
                    it.leftMargin = 0
                }
                updateViewLayout(it.javaClass.name, false);
                Mloger.d("=============lefteMargin   ${it.leftMargin}")
            }
        } else {
            // An exception from the window update is printed, not rethrown, so the receiver does
            // not crash.
            try {
                systemLayoutParams?.let {
                    if (!isLeft) {
                        it.x = screenWidth - rootView.width
                    } else {
                        it.x = 0
                    }
                    Mloger.d("=============${getRootView()}   $mWindowManager")
                    mWindowManager.updateViewLayout(getRootView(), it)
                    Mloger.d("=============lefteMargin2   ${it.x}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


}
