package com.jallalia.utlis

import android.content.Context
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

    private fun show(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        ThreadUtils.runOnUiThread { Toast.makeText(context, msg, duration).show() }
    }
}
