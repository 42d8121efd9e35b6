/*
 * Produces the text for group-join system messages. getGroupAuth splits sysMsg on commas for the
 * GroupAuth type, and getSummary picks a join-by-code, join-by-QR or join-by-friend sentence from
 * the type and the parsed ids. showMessageText appends that summary to a BabushkaText, then adds a
 * tappable status label chosen by whether the message's extra is empty.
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
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.group.GroupInviteActivity
import com.jallalia.utlis.Utils

import org.jetbrains.anko.internals.AnkoInternals


class GroupAuthMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        setMessage(message)
    }


    /**
     * Builds the auth only for GroupAuth, and returns null for every other type. For example,
     * "12,34" splits into ["12","34"], and an empty sysMsg splits into [""].
     */
    fun getGroupAuth(): SystemMsg.systemGroupAuth? {
        when (systemInfo.sysType) {
            IMSystemType.GroupAuth -> {
                return SystemMsg.systemGroupAuth(systemInfo.sysMsg.split(","))
            }
            else -> {
                return null
            }
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        getGroupAuth()
        // The order is reset, then append the segments, then display().
        text.reset()
        text.setAutoBabushaText(getSummary(), 12, R.color.gray_23242B)


        // An empty or null extra gives the "to confirm" label, and anything else gives
        // "confirmed". Both get a leading space to separate them from the summary. The lambda
        // starts GroupInviteActivity with the whole message under the extra key "extraData".
        text.setAutoBabushaText(
            if (TextUtils.isEmpty(message?.extra))
                " " + Utils.getContext().getString(R.string.im_to_confirm)
            else " " + Utils.getContext().getString(R.string.im_confirmed), 12, R.color.blue_428, R.color.transparent, {
                AnkoInternals.internalStartActivity(
                    context, GroupInviteActivity::class.java, arrayOf("extraData" to message)
                )
            })
        text.display()
    }


    override fun getSummary(): String {

        // Parsed before the branch. It is non-null only when the type is GroupAuth.
        val groupAuth = getGroupAuth()
        return when (systemInfo.sysType) {
            IMSystemType.GroupKeyAuth -> {
                Utils.getContext().getString(
                    R.string.im_join_group_chat_by_code,
                    IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)?.getFriendName()
                )
            }
            IMSystemType.GroupAuth -> {
                // With idNames ["57"] and contactId 57, the QR-code text is used. With
                // ["57","60"], the friend-invite text is used with the count "2".
                if (groupAuth != null && groupAuth.idNames != null && groupAuth.idNames!!.size == 1 && groupAuth.idNames!![0] == "${message?.contactId}") {
                    Utils.getContext().getString(
                        R.string.im_join_group_chat_bv_qr_code,
                        IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)?.getFriendName()
                    )
                }  else {
                    Utils.getContext().getString(
                        R.string.im_join_group_chat_by_friend,
                        IMGroupManager.getInstance().getGroupMemberRemark(message?.chatId ?: 0, message?.contactId ?: 0), "${(groupAuth?.idNames?.size)}"
                    )
                }
            }
            else -> {
                ""
            }
        }
    }
}
