/*
 * Sets up process startup. attachBaseContext wraps the context through MultiLanguages, publishes
 * the static instance, installs MultiDex, initialises ARouter and forwards to AppLifeCycleManager.
 * onCreate then initialises the toast, SP and cache utilities in order before
 * AppLifeCycleManager.onCreate. It hands the policy callbacks, crash handler, leak and debug tools
 * and Pinyin setup to mLaunchJob.
 */
package com.jallalia.lib.app

import android.app.Application
import android.content.Context
import android.content.ServiceConnection
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.language.MultiLanguages
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.contact.pinyin.Pinyin4jUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import cons.DoKitManager
import cons.LeakCanaryManager

open class BaseApp : Application() {

    var debugListener: IDebugListener? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(MultiLanguages.attach(base))
        // Set here, before onCreate, so instance() works from onCreate onward; an earlier call
        // throws UninitializedPropertyAccessException.
        instance = this
        MultiDex.install(base)
        ARouter.init(this)
        AppLifeCycleManager.attachBaseContext(this)
    }

    override fun onCreate() {
        super.onCreate()

        ToastUtil.setContext(this)
        Utils.init(this)
        SPUtils.init(this)
        SDCacheHelper.getInstance().init()
        AppLifeCycleManager.onCreate(this)
        IntlUtils.init(this)

        mLaunchJob(mDefault) {
            // onAgreePolicy is called on every startup here, with no acceptance check in this
            // code.
            AppLifeCycleManager.onAgreePolicy(this@BaseApp)
            UniException.init(this@BaseApp)
            LeakCanaryManager.getInstance().install(this@BaseApp)
            DoKitManager.getInstance().install(this@BaseApp)
            Pinyin4jUtil.init()
        }

    }

    /**
     * An IllegalArgumentException from unbinding a connection is caught and dropped.
     */
    override fun unbindService(conn: ServiceConnection) {
        try {
            super.unbindService(conn)
        } catch (e: IllegalArgumentException) {
        }
    }

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        fun instance(): Application {
            return instance
        }
    }

}
