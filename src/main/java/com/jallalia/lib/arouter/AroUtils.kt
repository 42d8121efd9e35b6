package com.jallalia.lib.arouter

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.entry.ui.LoginActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.WebDefActivity
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.utlis.Utils

/**
 * Opens the app's screens. Screens of this app are started directly; other paths go through ARouter.
 */
object AroUtils {

    /**
     * The login screen, on top of a fresh task.
     */
    @JvmStatic
    fun goLoginActivity() {
        val intent = Intent(Utils.getContext(), LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        Utils.getContext().startActivity(intent)
    }

    /**
     * The main screen on its tab index.
     */
    @JvmStatic
    fun goMainActivity(index: Int, activity: Activity? = null) {
        val context = activity ?: ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_INDEX, index)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The screen lock over activity; type 2 unlocks the app.
     */
    @JvmStatic
    fun goScreenPwdActivity(activity: Activity, type: Int, fingerprint: Boolean, autoLogoutCount: Int) {
        activity.startActivity(ScreenPwdActivity.intent(activity, type, fingerprint, autoLogoutCount))
    }

    @JvmStatic
    fun goWebDefActivity(url: String, title: String) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, WebDefActivity::class.java)
            .putExtra(WebDefActivity.EXTRA_URL, url).putExtra(WebDefActivity.EXTRA_TITLE, title)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun goActivity(path: String) {
        ARouter.getInstance().build(path).navigation()
    }
}
