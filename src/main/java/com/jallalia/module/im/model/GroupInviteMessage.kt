/*
 * Shows a group-invitation chat message as a card naming the inviter, the group and its avatar,
 * and opens the invitation detail screen when tapped. The invite getter parses the message's msg
 * JSON into MsgGroupInvite on each access; showMessage reads it once into a local and fills the
 * card only when parsing succeeds. The inviter name comes from the current user's profile when the
 * message's contactId is the user's own id, and otherwise from the friends manager. The class is
 * open, so subclasses can reuse this rendering.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgGroupInvite
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.GroupInviteDetailActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.Utils

/**
 * <B>说明：</B><br>
 * 群邀请
 */
open class GroupInviteMessage(message: IMBeanMessage) : BaseMessage() {
    init {
        this.message = message
    }

    override fun getSummaryFull(): String
        = summary

    override fun getSummary(): String
        = Utils.getContext().getString(R.string.im_someone_invite_you_join_group)

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {

        val mInflater = LayoutInflater.from(context)
        // Inflated against bubbleView without attaching, so the root's layout params are built for
        // the bubble; it is attached near the end of showMessage.
        val viewContent = mInflater.inflate(R.layout.msg_group_invite, bubbleView, false)
        //群邀请："昵称"邀请你加入群聊
        val tvDetail: QDQQFaceView = viewContent.findViewById(R.id.tvDetail)
        val tvOfficial: TextView = viewContent.findViewById(R.id.tv_official)
        //最新的群聊名称
        val tvGroupName: QDQQFaceView = viewContent.findViewById(R.id.tvInviteHint)
        //最新的群聊头像
        val imgGroupAvatar: ImageView = viewContent.findViewById(R.id.imgGroupAvatar)
        val invite = invite
        // With no parsable invite, the card is still styled and added, but it stays unfilled and
        // has no click handler.
        if(invite!=null) {
            val nameStr = if (message?.contactId == UserInfoUtils.getInstance().userId) {
                UserInfoUtils.getInstance().getUserInfo()?.nickname
            } else {
                // A null contactId is looked up as 0.
                IMFriendsManager.getInstance().getFriendInfo(message?.contactId ?: 0)
                    ?.getFriendName()
            }
            // Wraps the name in double quotes before the invite text; for example, the name Ann
            // gives "Ann" followed by the localized string.
            val receiveMessage = "\"" + nameStr + "\"" + tvGroupName.context.getString(R.string.im_someone_invite_you_join_group)

            tvGroupName.text = invite.group_name
            tvDetail.text = receiveMessage
            // There are three avatar cases. A true avatar_type loads avatar as a single image;
            // otherwise an empty avatar shows default_head. In the remaining case avatar is a
            // comma-separated list, so "a,b,c" becomes three entries combined under group_id.
            if (invite.avatar_type.toBoolean()) {//自定义头像
                ImageLoader.loadAvatar(invite.avatar, imgGroupAvatar)
            } else if (TextUtils.isEmpty(invite.avatar)) {//默认头像
                ImageLoader.loadAvatar("", imgGroupAvatar, placeholder = R.drawable.default_head)
            } else {//组合头像
                ChatInfoUtils.loadGroupIcon(
                    imgGroupAvatar, invite.group_id, invite.avatar.split(",").toTypedArray()
                )
            }
            ChatInfoUtils.showSuperIcon(tvOfficial, invite.isSuper)
            bubbleView.setOnClickListener {
                // A missing dbId or createTime is passed as 0.
                GroupInviteDetailActivity.go(context, invite, message?.dbId ?: 0,message?.createTime?:0)
            }
        }

        // Unlike the album card, the sender-side background here goes on the bubble itself rather
        // than on the inflated content.
        bubbleView.setBackgroundResource(
            if (isSelf) R.drawable.layer_card_to
            else R.drawable.layer_card_from
        )

        bubbleView.addView(viewContent)

        initTimerClear(holder)
    }

    /**
     * 获得群邀请消息
     */
    val invite: MsgGroupInvite?
        get() {
            val msg: String? = message?.msg
            // An empty or null msg returns null without parsing, and malformed JSON returns null
            // after printing the trace.
            if (TextUtils.isEmpty(msg)) return null else try {
                return JsonUtils.getDefaultGson()
                    .fromJson<MsgGroupInvite>(msg, MsgGroupInvite::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
}
