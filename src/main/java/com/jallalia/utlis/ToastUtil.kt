package com.jallalia.utlis

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ThreadUtils

/**
 * Toasts on the main thread, from any thread.
 */
object ToastUtil {

    private lateinit var context: Context

    @JvmStatic
    fun setContext(ctx: Context) {
        context = ctx.applicationContext
    }

    @JvmStatic
    fun showShort(msg: String?) = show(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showShort(@StringRes res: Int) = show(context.getString(res), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(msg: String?) = show(msg, Toast.LENGTH_LONG)

    @JvmStatic
    fun showLong(@StringRes res: Int) = show(context.getString(res), Toast.LENGTH_LONG)

    // A short toast in the middle of the screen.
    @JvmStatic
    fun showCenterShort(msg: String?) {
        if (msg.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
        }
    }

    private fun show(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread { Toast.makeText(context, msg, duration).show() }
    }
}
