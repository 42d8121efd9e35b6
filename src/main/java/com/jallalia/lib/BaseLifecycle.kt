package com.jallalia.lib

import android.app.Application
import android.content.Context
import android.util.Log
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.cons.ServerEndpoint
import com.jallalia.lib.http.websocket.SocketMsgCallBack
import com.jallalia.lib.http.websocket.SocketMsgConf
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.utlis.AppUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mars.xlog.Mloger
import com.tencent.smtt.sdk.QbSdk
import me.jessyan.autosize.AutoSizeConfig

/**
 * Its callbacks run once the privacy policy is accepted, on account login or logout and when the IM
 * has signed in; the other overrides do nothing.
 */
class BaseLifecycle : IAppLifecycle2 {

    override fun onAgreePolicy(app: Application) {
        Mloger.init(app)

        // Font size ignores the system font scale (fixed at 1) and layouts scale from screen
        // width.
        AutoSizeConfig.getInstance().setExcludeFontScale(true).setPrivateFontScale(1f).setBaseOnWidth(true)
            .setLog(false).externalAdaptManager

        // Bugly is set up before X5 so crashes during X5 start-up are reported.
        initBugly(app)
        //初始化x5内核
        initX5(app)

    }

    override fun onIMSocketConnectSuss() {
        // signed in (a new sign-in or a saved one): the storage settings and credentials for uploads
        UpLoadManager.instance.init()
    }



    /**
     * 初始化Bugly，谷歌渠道不初始化
     */
    private fun initBugly(context: Context) {
        // Google-channel builds skip crash reporting entirely.
        val googleChannel = AppUtils.isGoogleChannel()
        if (googleChannel) {
            return
        }
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = AppUtils.getChannel()
        strategy.appVersion = AppUtils.getAppVersionName()
        strategy.appPackageName = context.packageName

        //在初始化之前调用
        CrashReport.setIsDevelopmentDevice(context, false)
        // Reports go to the crash-report address on the backend that the chat.backend setting names.
        CrashReport.setServerUrl(ServerEndpoint.getDefaultUrl() + "/crash/upload")
        // The third argument, false, turns off Bugly's debug mode.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    fun initX5(app: Application) {
        val map: HashMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        // TBS settings must be applied before initX5Environment reads them.
        QbSdk.initTbsSettings(map)
        // 预加载数据
        QbSdk.initX5Environment(app, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调，arg0: true表示初始化成功，false表示失败
                Log.d("app", " onViewInitFinished is $arg0")
            }
        })
    }

    private fun initUmeng(app: Application) {
    }

    private fun initUmengShare() {
    }

    override fun onAccountLogin(userId: Long) {
        // Config and callback are set before connect so messages arriving right after connecting
        // have a handler.
        SocketClient.init(SocketMsgConf())
        SocketClient.setMsgCallBack(SocketMsgCallBack())
        SocketClient.connect(BaseApp.instance())
    }

    override fun onAccountOutLogin() {
        // Logout goes through outLogin with the application context.
        SocketClient.outLogin(BaseApp.instance())
        UpLoadManager.instance.clear()
        // the wallet kept for this account (its data and the SDK's) is not the next account's
        com.jallalia.lib.red.WalletClient.instance.reset()
    }

    override fun onScreenPwdChange(isLock: Boolean) {

    }

    override fun init(context: Context) {

    }

    override fun attachBaseContext(base: Context) {
    }

    override fun onCreate(app: Application) {

    }

}
