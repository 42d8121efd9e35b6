/*
 * Hands the Application's start, privacy consent, IM connection and account events on to four
 * module plug-ins, and keeps AppManager's activity stack and Foreground told of every activity.
 * The Application calls attachBaseContext, then onCreate, then the later events as they happen.
 */
package com.jallalia.lib.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jallalia.lib.BaseLifecycle
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.im.IMLifecycle
import com.jallalia.lib.red.RedProvider
import com.jallalia.lib.utlis.Foreground
import com.jallalia.module.rtcui.RtcLifecycle

/**
 * Hands the app's life events on to every module's lifecycle plug-in.
 */
object AppLifeCycleManager {

    /**
     * A fixed order that every method below walks front to back, so BaseLifecycle hears each event
     * first and RedProvider last.
     */
    val list: List<IAppLifecycle2> = listOf(BaseLifecycle(), IMLifecycle(), RtcLifecycle(), RedProvider())

    fun attachBaseContext(app: Application) {
        // Each plug-in runs attachBaseContext and then init before the next plug-in starts.
        list.forEach {
            it.attachBaseContext(app)
            it.init(app)
        }
    }

    fun onCreate(app: Application) {
        // AppManager's stack follows every activity of the app.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = AppManager.getInstance().addActivity(activity)
            override fun onActivityDestroyed(activity: Activity) = AppManager.getInstance().removeActivity(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // Foreground tells when the app comes to the foreground or goes to the background.
        app.registerActivityLifecycleCallbacks(Foreground)
        // The callbacks are registered before any plug-in's onCreate, so an activity a plug-in
        // opens here is already followed.
        list.forEach { it.onCreate(app) }
    }

    fun onAgreePolicy(app: Application) = list.forEach { it.onAgreePolicy(app) }

    fun onIMSocketConnectSuss() = list.forEach { it.onIMSocketConnectSuss() }

    fun onAccountLogin(userId: Long) = list.forEach { it.onAccountLogin(userId) }

    fun onAccountOutLogin() = list.forEach { it.onAccountOutLogin() }
}
