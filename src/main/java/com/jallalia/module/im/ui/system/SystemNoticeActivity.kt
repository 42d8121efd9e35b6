/*
 * Shows one system notice from the extras that go() puts on its Intent, reading title, time and
 * text back in initEventAndData and setting each on its own TextView; the time travels as
 * milliseconds, with 0 meaning none.
 */
package com.jallalia.module.im.ui.system

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_TIME
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.module.im.R
import com.jallalia.utlis.TimeUtils

/**
 * A system notice in full: its title (extraValue), time (extraTime) and text (extraData).
 */
class SystemNoticeActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_system_notice

    override fun initEventAndData() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_VALUE)
        val time = intent.getLongExtra(EXTRA_TIME, 0)
        // A time of 0 or less, which is what go() sends for a null time, leaves the time row empty
        // instead of formatting a date near the epoch.
        findViewById<TextView>(R.id.tv_time).text = if (time > 0) TimeUtils.millis2String(time) else ""
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(EXTRA_DATA)
    }

    companion object {
        @JvmStatic
        fun go(context: Context, title: String?, content: String?, time: Long?) {
            val intent = Intent(context, SystemNoticeActivity::class.java)
                .putExtra(EXTRA_VALUE, title)
                .putExtra(EXTRA_DATA, content)
                .putExtra(EXTRA_TIME, time ?: 0L)
            // A non-Activity context, such as the application, has no task to start into, so the
            // Intent needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
