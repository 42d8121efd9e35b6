/*
 * Decides on each activity resume whether the floating call window should be shown or removed. The
 * decision uses RtcStarer's call state and the top activity reported by AppManager. Nothing
 * happens until init registers the listener, and only onActivityResumed acts; the other callbacks
 * are empty.
 */
package com.jallalia.module.rtcui.listeners

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.jallalia.lib.app.AppManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.tencent.mars.xlog.Mloger

/**
 * RtcFloatWindow的显示状态逻辑
 */
class RtcFloatWindowVisibilityListener : Application.ActivityLifecycleCallbacks {
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        val topActivity = AppManager.getInstance().topActivity()
        Mloger.d(" ${activity.componentName?.className} - onActivityResumed topActivity - $topActivity}}")

        Mloger.d("onActivityResumed  ${RtcStarer.rtcMsgListener?.isScreenPwd()}")
        // While an RTC activity is being opened, the float is left as it is.
        if (RtcStarer.isOpenActivity) return
        if (topActivity == null) return
        // The `!= false` check is also true when rtcMsgListener is null, so a missing listener
        // removes the float just as an isScreenPwd() of true does.
        if (!RtcStarer.isInRealRtc || RtcStarer.rtcMsgListener?.isScreenPwd() != false) {
            //如果不是在rtc通话中，可能是rtc已经结束、或者是还没有开始
            RtcFloatManager.removeCallFloat()
            return
        }
        //topActivity也可能被销毁
        val isTopRtcActivity =
            topActivity is RtcSingleVoiceActivity || topActivity is RtcGroupVoiceActivity || topActivity is VideoCallActivity
        val isCurRtcActivity =
            activity is RtcSingleVoiceActivity || activity is RtcGroupVoiceActivity || activity is VideoCallActivity
        // The top activity reported by AppManager may already be finishing or destroyed.
        val isTopWillBeDestroyed = topActivity.isFinishing || topActivity.isDestroyed
        val topActivityIsCurActivity = topActivity == activity
        Mloger.d("isTopRtcActivity - $isTopRtcActivity isCurRtcActivity - $isCurRtcActivity isTopWillBeDestroyed $isTopWillBeDestroyed topActivityIsCurActivity $topActivityIsCurActivity")
        if (isTopRtcActivity) {
            if (isTopWillBeDestroyed) {
                RtcFloatManager.showCallFloat()
            } else {
                RtcFloatManager.removeCallFloat()
            }
        } else if (isCurRtcActivity) {
            if (!topActivityIsCurActivity && isTopWillBeDestroyed) {
                RtcFloatManager.removeCallFloat()
            }
        } else {
            RtcFloatManager.showCallFloat()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
