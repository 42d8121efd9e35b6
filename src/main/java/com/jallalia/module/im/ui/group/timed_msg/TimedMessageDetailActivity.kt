/*
 * Shows one timed message read-only, from the BeanTimedMessage JSON passed as extra data. The send
 * time is formatted by TimeUtils.millis2String in the LOCALE_FORMAT_CH_HM pattern, and the text is
 * the "content" of the message's msg JSON.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.google.gson.JsonParser
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.module.im.R
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils

/**
 * A timed message of the group extraId (extraData, a BeanTimedMessage as JSON) to read: when it
 * goes out and its text.
 */
class TimedMessageDetailActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_timed_message_detail

    override fun initUI() {
        // Without a parsable message the screen stays blank.
        val timed = JsonUtils.getDataJson<BeanTimedMessage>(intent.getStringExtra(EXTRA_DATA)) ?: return
        findViewById<TextView>(R.id.tv_date).text = TimeUtils.millis2String(timed.send_time, TimeUtils.LOCALE_FORMAT_CH_HM)
        // Null when msg is not a JSON object or has no string "content"; the text view then shows
        // nothing.
        findViewById<TextView>(R.id.tv_content).text =
            runCatching { JsonParser.parseString(timed.message.msg).asJsonObject.get("content").asString }.getOrNull()
    }

    override fun initEventAndData() {
    }

    companion object {
        fun go(context: Context, groupId: Long, json: String) {
            context.startActivity(Intent(context, TimedMessageDetailActivity::class.java).putExtra(EXTRA_ID, groupId).putExtra(EXTRA_DATA, json))
        }
    }
}
