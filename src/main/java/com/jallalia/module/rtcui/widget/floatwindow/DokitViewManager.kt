package com.jallalia.module.rtcui.widget.floatwindow

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import com.jallalia.lib.app.BaseApp
import java.lang.ref.WeakReference

/**
 * Keeps the floating views, one per tag. With the overlay permission a view gets a system window
 * over every app; without it, it sits in the content frame of the activity shown and follows the
 * user from activity to activity. Views hear when the app goes to the background and back.
 */
class DokitViewManager private constructor() {

    private var mApp: Application? = null
    private val mViews = LinkedHashMap<String, AbsDokitView>()
    private var mTopActivity: WeakReference<Activity>? = null
    private var mStartedCount = 0

    fun init(context: Context) {
        if (mApp != null) return
        val app = context.applicationContext as Application
        mApp = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                mTopActivity = WeakReference(activity)
                val content = contentOf(activity) ?: return
                mViews.values.toList().forEach {
                    it.moveTo(content)
                    it.onResume()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                if (mStartedCount++ == 0) mViews.values.toList().forEach { it.onEnterForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--mStartedCount == 0) mViews.values.toList().forEach { it.onEnterBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun attach(intent: DokitIntent) {
        val context: Context = mApp ?: BaseApp.instance()
        mViews[intent.tag]?.let {
            if (intent.mode == DokitIntent.MODE_SINGLE_INSTANCE) return
            it.detach()
        }
        val parent: ViewGroup? = if (Settings.canDrawOverlays(context)) null else {
            // Normal mode needs an activity on screen to sit in.
            contentOf(mTopActivity?.get()) ?: return
        }
        val view = intent.targetClass.newInstance()
        view.performCreate(parent?.context ?: context, parent)
        mViews[intent.tag] = view
        mViews.values.toList().forEach { it.onDokitViewAdd(view) }
        if (mViews.containsValue(view)) view.onResume()
    }

    fun detach(clazz: Class<out AbsDokitView>) {
        mViews[clazz.name]?.detach()
    }

    fun detach(view: AbsDokitView) {
        if (mViews.containsValue(view)) view.detach()
    }

    /**
     * Called by AbsDokitView.detach: takes the view off the screen and forgets it.
     */
    fun remove(view: AbsDokitView) {
        val tag = mViews.entries.firstOrNull { it.value === view }?.key ?: return
        mViews.remove(tag)
        view.performDestroy()
    }

    private fun contentOf(activity: Activity?): ViewGroup? =
        activity?.takeUnless { it.isFinishing }?.findViewById(android.R.id.content)

    companion object {
        private val INSTANCE = DokitViewManager()

        @JvmStatic
        fun getInstance(): DokitViewManager = INSTANCE
    }
}
