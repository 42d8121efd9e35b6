package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupMsgReadStatusApi
import com.jallalia.module.im.dapter.GroupMsgReadUserAdapter
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

/**
 * How many members of a group have read one of the user's messages there (extraId the group,
 * extraValue the message's serverId), as last counted for the stored message, and who they are
 * (GroupMsgReadStatusApi; a row opens the member's card).
 */
class GroupMsgReadUsersActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_group_msg_read_users

    override fun initEventAndData() {
        val groupId = intent.getLongExtra(EXTRA_ID, 0)
        val serverId = intent.getLongExtra(EXTRA_VALUE, 0)
        val message = IMManagerExt.getInstance().messageManager.getMsgByServer(groupId, IMConversationType.Group, serverId)
        findViewById<TextView>(R.id.tv_read_count).text = if (message == null) {
            getString(R.string.screens_msg_not_found)
        } else {
            getString(R.string.screens_read_count, message.readCount, message.totalUserCount)
        }
        val list = findViewById<RecyclerView>(R.id.rv_read_users)
        list.layoutManager = LinearLayoutManager(this)
        GroupMsgReadStatusApi.getMsgReadUsers(groupId, serverId).setOnSuss_2 { users, _ ->
            list.adapter = GroupMsgReadUserAdapter(this, groupId, users ?: emptyList())
        }
    }

    companion object {
        /**
         * Opens the read count of the message serverId of group groupId, over the screen in front.
         */
        @JvmStatic
        fun go(groupId: Long, serverId: Long) {
            val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
            val intent = Intent(context, GroupMsgReadUsersActivity::class.java)
                .putExtra(EXTRA_ID, groupId)
                .putExtra(EXTRA_VALUE, serverId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
