package com.jallalia.module.im.ui.group

import android.widget.Button
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.system.GroupAuthMessage
import com.jallalia.module.im.model.system.GroupAuthNewMessage
import com.jallalia.utlis.ToastUtil
import io.reactivex.disposables.Disposable

/**
 * A request to let people into a group, for its owner or managers to confirm (extraData the
 * group's GroupAuth / GroupAuthNew notice): what happened, who would join, and "confirm", which
 * lets them in on the server and marks the notice confirmed (its extra).
 */
class GroupInviteActivity : BaseActivity() {

    private var request: Disposable? = null

    override fun getContentViewId() = R.layout.activity_group_invite

    override fun initEventAndData() {
        val message = intent.getSerializableExtra(EXTRA_DATA) as? IMBeanMessage
        if (message == null) {
            finish()
            return
        }
        val userIds: List<Long>
        val joinType: Int
        val summary: String
        val authNew = GroupAuthNewMessage(message)
        if (authNew.systemInfo.sysType == IMSystemType.GroupAuthNew) {
            val notice = authNew.getGroupAuth()
            userIds = notice?.user_ids.orEmpty().mapNotNull { (it as? Number)?.toLong() ?: it.toString().toLongOrNull() }
            joinType = notice?.join_type ?: 0
            summary = authNew.getSummary()
        } else {
            val auth = GroupAuthMessage(message)
            userIds = auth.getGroupAuth()?.idNames.orEmpty().mapNotNull { it.toLongOrNull() }
            // A single id that is the sender's own joined by the group's QR code.
            joinType = if (userIds == listOf(message.contactId)) 2 else 0
            summary = auth.getSummary()
        }
        findViewById<TextView>(R.id.tv_summary).text = summary
        findViewById<TextView>(R.id.tv_users).text = userIds.joinToString("\n") {
            IMFriendsManager.getInstance().getContactInfo(it)?.getFriendName() ?: it.toString()
        }
        val confirm = findViewById<Button>(R.id.btn_confirm)
        if (!message.extra.isNullOrEmpty() || userIds.isEmpty()) {
            confirm.gone()
            return
        }
        confirm.setOnClickListener {
            val group = IMGroupManager.getInstance().groupManager.getGroupDBById(message.chatId)
            val icon = group?.groupicon ?: ""
            confirm.isEnabled = false
            request = subscribeRes(
                IMApi.getInstance().groupInviteByManagerAgree(
                    message.chatId, userIds, message.contactId, joinType, group?.groupname ?: "", icon,
                    // 1: the group has its own picture, not one made of its members' (a list).
                    if (icon.isNotEmpty() && !icon.contains(",")) 1 else 0,
                    notifyId = message.serverId
                ), { _, msg, _ ->
                    confirm.isEnabled = true
                    ToastUtil.showShort(msg)
                }) {
                markConfirmed(message)
                confirm.gone()
            }
        }
    }

    /**
     * Stores the notice as confirmed and tells the chat that its row changed.
     */
    private fun markConfirmed(message: IMBeanMessage) {
        message.extra = CONFIRMED
        IMManagerExt.getInstance().messageManager.updateMessageInfo(message.dbId, extra = CONFIRMED)
        EventBusUtils.post(EventChatItemChanged(message.dbId))
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val CONFIRMED = "1"
    }
}
