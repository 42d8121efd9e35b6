/*
 * Builds the chat-list summary and the in-chat notice for a GroupAuthNew system message, which
 * reports that someone joined a group. getGroupAuth turns the message's sysMsg JSON into a
 * SystemMsg.systemGroupAuthNew record. getSummary reads join_type from that record to pick a
 * string template, filling it from the group or friends manager. showMessageText shows that
 * summary followed by a tappable status label that opens GroupInviteActivity with the whole
 * message.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.group.GroupInviteActivity
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 系统提示入群相关
 */
class GroupAuthNewMessage : BaseSystemMessage {
    /**
     * Stores the message on the inherited field that the methods below read through message?.
     */
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    override fun getSummary(): String {
        var summary = ""
        val groupNotify = getGroupAuth()

        // If the record is null or join_type is anything other than 0, 2, 4 or 7, the summary
        // stays the empty string.
        when (groupNotify?.join_type) {
            // Ids default to 0 when the message is null. If user_ids is null, size.toString() on
            // the nullable Int yields "null". A list of 3 ids yields "3".
            0 -> summary = Utils.getContext().getString(R.string.im_join_group_chat_by_friend, IMGroupManager.instance.getGroupMemberRemark(message?.chatId?:0, message?.contactId?:0), groupNotify?.user_ids?.size.toString())
            2 -> {
                // A contact that cannot be found passes null into the format arguments instead of
                // a name.
                val contactInfo = IMFriendsManager.instance.getContactInfo(message?.contactId?:0)
                summary = Utils.getContext().getString(R.string.im_join_group_chat_bv_qr_code, contactInfo?.getFriendName())
            }
            4 -> {
                val contactInfo = IMFriendsManager.instance.getContactInfo(message?.contactId?:0)
                summary = Utils.getContext().getString(R.string.im_join_group_chat_by_code, contactInfo?.getFriendName())
            }
            7 -> {
                val contactInfo = IMFriendsManager.instance.getContactInfo(message?.contactId?:0)
                summary = Utils.getContext().getString(R.string.im_join_group_chat_by_search, contactInfo?.getFriendName())
            }
        }

        return summary
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        val groupNotify = getGroupAuth()

        text.reset()
        // getSummary parses sysMsg again. The summary is drawn at size 12 in the sub-text colour.
        text.setAutoBabushaText(getSummary(), 12, R.color.theme_sub_text_color)
        // An empty or null extra shows im_to_confirm, and any other value shows im_confirmed. Here
        // extra is only tested for emptiness.
        val messageStr = if (TextUtils.isEmpty(message?.extra)) R.string.im_to_confirm else R.string.im_confirmed
        // The leading space separates the label from the summary. The trailing lambda is the click
        // handler for this piece only.
        text.setAutoBabushaText(" " + Utils.getContext().getString(messageStr), 12, R.color.primary_color, R.color.transparent) {
            Mloger.e("-----------message==>$message")
            // The message travels under the key "extraData", so the activity must read it with
            // that exact key.
            AnkoInternals.internalStartActivity(context, GroupInviteActivity::class.java, arrayOf("extraData" to message))
        }

        text.display()
    }

    /**
     * Returns null when the type is not GroupAuthNew, when sysMsg is empty, or when Gson throws. A
     * parse failure is only printed.
     */
    fun getGroupAuth(): SystemMsg.systemGroupAuthNew? {
        var groupAuthNew: SystemMsg.systemGroupAuthNew? = null
        val systemInfo = systemInfo
        if (systemInfo.sysType == IMSystemType.GroupAuthNew) {
            val sysMsg = systemInfo.sysMsg
            if (!TextUtils.isEmpty(sysMsg)) {
                try {
                    groupAuthNew = JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.systemGroupAuthNew::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return groupAuthNew
    }
}
