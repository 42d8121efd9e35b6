/*
 * Edits an existing timed message of a group, or creates a new one, and saves it through
 * TimedMessageApi. initUI reads the group id and any BeanTimedMessage passed in, then fills the
 * text and time fields from it. Save parses the time field with the same SimpleDateFormat and
 * writes the typed text into the message's JSON body under "content". It then sends the group, the
 * task id, the time and the message together. The screen closes only when the save succeeds; a bad
 * time or a failed request leaves it open with a toast.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.module.im.R
import com.jallalia.module.im.http.TimedMessageApi
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sets a timed message of the group extraId: its text and when it goes out. With extraData (a
 * BeanTimedMessage as JSON) it changes that one, keeping the rest of its message.
 */
class AddTimedMsgActivity : BaseActivity() {

    private var groupId = 0L
    private var timed: BeanTimedMessage? = null
    /**
     * Both display and parsing use this format, so a time shown from send_time parses back under
     * the same pattern.
     */
    private val format = SimpleDateFormat(TimeUtils.LOCALE_FORMAT_CH_HM, Locale.getDefault())

    override fun getContentViewId() = R.layout.activity_add_timed_msg

    override fun initUI() {
        groupId = intent.getLongExtra(EXTRA_ID, 0)
        // A null result means a new message: the fields stay empty, and Save builds a fresh
        // message with task id 0.
        timed = JsonUtils.getDataJson<BeanTimedMessage>(intent.getStringExtra(EXTRA_DATA))
        timed?.let {
            findViewById<EditText>(R.id.et_content).setText(body(it.message.msg).get("content")?.asString)
            findViewById<EditText>(R.id.et_time).setText(format.format(Date(it.send_time)))
        }
    }

    override fun initViewClick() {
        findViewById<View>(R.id.bt_save).setOnClickListener {
            // A ParseException or a null parse result both end in null, which stops the save
            // before any request is made.
            val time = runCatching { format.parse(findViewById<EditText>(R.id.et_time).text.toString().trim())!!.time }.getOrNull()
            if (time == null) {
                ToastUtil.showShort(R.string.im_timed_bad_time)
                return@setOnClickListener
            }
            // Reuses the loaded message so its other fields, and any other keys in its msg JSON,
            // survive. For example, msg {"content":"a","k":1} saved with text "b" becomes
            // {"content":"b","k":1}.
            val message = timed?.message ?: BeanTimedMessage.Message()
            val body = body(message.msg)
            body.addProperty("content", findViewById<EditText>(R.id.et_content).text.toString())
            message.msg = body.toString()
            TimedMessageApi.timedSave(groupId, timed?.task_id ?: 0, time, message)
                .setOnSuss_2 { _, _ -> finish() }
                .setOnFail_2 { _, msg, _ -> ToastUtil.showShort(msg) }
        }
    }

    override fun initEventAndData() {
    }

    /** The message's JSON body; a new one when there is none. */
    private fun body(msg: String?): JsonObject =
        runCatching { JsonParser.parseString(msg).asJsonObject }.getOrNull() ?: JsonObject()

    companion object {
        fun go(context: Context, groupId: Long, json: String? = null) {
            context.startActivity(Intent(context, AddTimedMsgActivity::class.java).putExtra(EXTRA_ID, groupId).putExtra(EXTRA_DATA, json))
        }
    }
}
