/*
 * Shows and removes the floating call window, choosing the video or voice view from
 * RtcStarer.curRtcType on each call. showCallFloat returns early while mHasPermissionAndShow is
 * set; otherwise it tells rtcChat the window is shown, records the wish to float and asks for
 * overlay permission, and the view is attached only inside the permission callback, which also
 * sets the flag. removeCallFloat reverses this: it notifies the hide, detaches the view and clears
 * the flag. Both methods are synchronized on the object, so a show and a remove never interleave.
 */
package com.jallalia.module.rtcui.widget

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.widget.floatwindow.DokitIntent
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.module.rtcui.widget.remotecall.FloatVideoCallView
import com.jallalia.module.rtcui.widget.remotecall.FloatVoiceCallView
import com.jallalia.rtc.core.status.RTCType
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean

object RtcFloatManager {

    /**
     * Set only in the permission callback and cleared by every removeCallFloat, so it tells
     * whether the float view has been attached.
     */
    internal val mHasPermissionAndShow = AtomicBoolean(false)

    var isForeground = true

    /** The same flag under the name RtcLifecycleListener uses. */
    var foreground: Boolean
        /**
         * The explicit JVM names are needed because this property's default setter would be
         * setForeground, the same JVM name as the setter of isForeground.
         */
        @JvmName("foregroundAlias") get() = isForeground
        @JvmName("foregroundAlias") set(value) { isForeground = value }

    private var isNeedFloat = false

    @Synchronized
    fun showCallFloat(tag: String = ""): Boolean {
        Mloger.d("showVoiceFloat - ${mHasPermissionAndShow.get()} ")
        // 已显示
        if (mHasPermissionAndShow.get()) {
            return true
        }

        RtcStarer.rtcChat?.onWindowChange(hide = false)

        // Set before the permission check, so the wish to float is recorded even when permission
        // is not granted yet.
        isNeedFloat = true

        val clazz =
                if (RtcStarer.curRtcType == RTCType.VIDEO)
                    FloatVideoCallView::class.java
                else
                    FloatVoiceCallView::class.java
        Mloger.d("showVoiceFloat - 当前clazz   $clazz")
        // The caller gets the permission check's result; the view is attached only in the
        // callback.
        val check = checkWindowPermission {
            Mloger.d("showVoiceFloat - 申请通过")
            mHasPermissionAndShow.compareAndSet(false, true)
            val intent = DokitIntent(clazz)
            intent.mode = 1
            DokitViewManager.getInstance().attach(intent)
        }
        Mloger.d("showVoiceFloat - $check")
        return check
    }

    @Synchronized
    fun removeCallFloat(isReal: Boolean = true) {
        Mloger.d("removeVoiceFloat - $mHasPermissionAndShow")
        // An exception from the hide notice or the detach is swallowed here, so the flag below is
        // still cleared.
        try {
            RtcStarer.rtcChat?.onWindowChange(hide = true)
            // With isReal false the window is hidden but isNeedFloat stays true, so
            // isNeedFloatShow still reports that the float should come back.
            if (isReal) isNeedFloat = false
            val clazz =
                    if (RtcStarer.curRtcType == RTCType.VIDEO)
                        FloatVideoCallView::class.java
                    else
                        FloatVoiceCallView::class.java
            Mloger.d("removeVoiceFloat - 当前clazz   $clazz")
            DokitViewManager.getInstance().detach(clazz)
        } catch (e: Exception) {

        }

        mHasPermissionAndShow.set(false)
    }

    private fun checkWindowPermission(granted: (() -> Unit)? = null): Boolean {
        return BaseApp.instance().checkOverlayPermission(granted)
    }

    val isNeedFloatShow: Boolean get() = isNeedFloat

}
