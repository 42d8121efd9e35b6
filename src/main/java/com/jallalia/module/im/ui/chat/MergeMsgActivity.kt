/*
 * Opens a forwarded bundle of messages. go puts the MsgMerge, the carrying message's id and its
 * burn time into the intent. initEventAndData reads them back, closes at once if there is no
 * MsgMerge, shows the title, and gives MergeMsgAdapter one row model per child, together with the
 * id and burn time.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage
import com.jallalia.module.im.model.mergemsg.MergeMergeMessage
import com.jallalia.module.im.model.mergemsg.MergeTextMessage
import com.jallalia.module.im.model.mergemsg.MergeUnsupportMessage
import com.jallalia.module.im.model.mergemsg.MergeUrlMessage
import com.jallalia.module.im.model.mergemsg.MergeVideoMessage

/**
 * A forwarded chat history (extraData the MsgMerge, extraId the id of the message that carried
 * it, extraType its burn time): its title and its messages, one row each.
 */
class MergeMsgActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_merge_msg

    override fun initEventAndData() {
        // as? turns a missing or wrong-typed extra into null instead of a crash, and the screen
        // closes.
        val merge = intent.getSerializableExtra(EXTRA_DATA) as? MsgMerge
        if (merge == null) {
            finish()
            return
        }
        // Both extras default to 0 when absent.
        val messageId = intent.getLongExtra(EXTRA_ID, 0)
        val destroy = intent.getIntExtra(EXTRA_TYPE, 0)
        findViewById<TextView>(R.id.tv_title).text = merge.title
        val recyclerView = findViewById<RecyclerView>(R.id.rv_merge)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A null list gives no rows. Children keep their forwarded order.
        recyclerView.adapter = MergeMsgAdapter(this, merge.list.orEmpty().map { child(it) }, messageId, destroy)
    }

    /**
     * The row model of one forwarded message, by its type.
     */
    private fun child(msg: MsgMergeChild): AbsractMergeMessage = when (msg.contentType) {
        // The three text-like types share one row model.
        IMElemType.Text, IMElemType.TextNew, IMElemType.At -> MergeTextMessage(msg)
        IMElemType.Share -> MergeUrlMessage(msg)
        IMElemType.Video -> MergeVideoMessage(msg)
        // A nested bundle gets its own model. Any type not listed here falls to the unsupported
        // model rather than failing.
        IMElemType.Merge -> MergeMergeMessage(msg)
        else -> MergeUnsupportMessage(msg)
    }

    companion object {
        @JvmStatic
        fun go(context: Context, merge: MsgMerge, messageId: Long, destroy: Int) {
            val intent = Intent(context, MergeMsgActivity::class.java)
                .putExtra(EXTRA_DATA, merge)
                .putExtra(EXTRA_ID, messageId)
                .putExtra(EXTRA_TYPE, destroy)
            // A context that is not an Activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK; Android throws in that case.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
