package com.jallalia.module.rtcui

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.module.rtcui.listeners.RtcFloatWindowVisibilityListener
import com.jallalia.module.rtcui.listeners.RtcLifecycleListener
import com.jallalia.module.rtcui.provider.RtcMsgProvider

/**
 * The call module's life-cycle plug-in: at start it offers its ICallProvider to the other modules
 * (AroProviderApi.getCallApi()) and follows the app and its screens for the call's float window;
 * signing out ends a call in progress.
 */
class RtcLifecycle : IAppLifecycle2 {

    override fun init(context: Context) {
        AroProviderApi.setCallApi(RtcMsgProvider().apply { init(context.applicationContext ?: context) })
    }

    override fun onCreate(app: Application) {
        AppUtils.registerAppStatusChangedListener(RtcLifecycleListener())
        RtcFloatWindowVisibilityListener().init(app)
    }

    override fun onAccountOutLogin() {
        RtcStarer.forceEndRtc()
    }
}
