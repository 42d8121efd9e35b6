/*
 * Renders saved important messages. For each row it sets the sender name and avatar, a group name
 * for group chats, and the content. It also shows either the time or a selection checkbox. The
 * sender's details come from the logged-in user for own messages, from group member data for group
 * chats, and from friend info otherwise. ImportantThingUtil's status decides whether the row shows
 * the message summary or a fixed status label on a grey background. The public isSelect flag is
 * read at bind time and on click, so rows that are already bound keep their old mode until they
 * are rebound.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaChildText
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.ImportantThingUtil
import com.jallalia.utlis.TimeUtils

class ImportantMsgAdapter(context: Context, datas: List<BeanImportant>) : CommonAdapter<BeanImportant>(context, R.layout.item_important_msg, datas) {
    override fun convert(holder: ViewHolder, bean: BeanImportant, position: Int) {
        val clParent = holder.getView<ConstraintLayout>(R.id.cl_parent_important)
        val name = holder.getView<QDQQFaceView>(R.id.tv_item_name)
        val content = holder.getView<QDQQFaceView>(R.id.tv_item_content)
        val ivAvatar = holder.getView<AppCompatImageView>(R.id.iv_item_head)
        val groupName = holder.getView<BabushkaChildText>(R.id.tv_item_groupname)
        val time = holder.getView<TextView>(R.id.tv_important_time)
        val cbox = holder.getView<CheckBox>(R.id.cb_item_important)
        val ivClear = holder.getView<ImageView>(R.id.iv_iportant_clear)

        //包装内容和群名文字中的表情显示
        EmojixUtils.wrapView(content, 0.1)
        EmojixUtils.wrapView(groupName, 0.1)

        // Own messages take the logged-in user's nickname, and an empty string when no user info
        // is loaded.
        val senderName = if (bean.message.isSelf) {
            UserInfoUtils.getInstance().getUserInfo()?.nickname ?: ""
        } else if (bean.message.type == IMConversationType.Group) {
            //如果是群聊
            IMGroupManager.getInstance().getGroupMemberRemark(bean.message.chatId, bean.message.sender)
        } else {
            bean.message.friendInfo?.nickname ?: ""
        }

        //获取发送人头像信息
        val avatar = if (!bean.message.isSelf) {
            // Missing group member or friend data gives an empty avatar url rather than null.
            if (bean.message.type == IMConversationType.Group) {
                IMGroupManager.getInstance().getGroupMemberInfo(bean.message.chatId, bean.message.sender)?.usericon ?: ""
            } else {
                bean.message.friendInfo?.avatar ?: ""
            }
        } else {
            UserInfoUtils.getInstance().getUserInfo()?.userIcon ?: ""
        }

        bean.message.type.let {
            // Only group chats show the group name. groupDB may be null when the group is not
            // stored, and then the name is empty and isSuper is passed as null.
            if (bean.message.type == IMConversationType.Group) {
                val groupDB = IMGroupManager.getInstance().getGroupDB(bean.message.chatId)
                groupName.visible()
                groupName.text = groupDB?.getGroupName() ?: ""
                ChatInfoUtils.showSuperIcon(groupName, groupDB?.isSuper)
            } else {
                groupName.gone()
            }
        }


        // In selection mode the checkbox takes the place of the time and mirrors bean.isSelect.
        if (isSelect) {
            time.gone()
            cbox.visible()
            cbox.isChecked = bean.isSelect
        } else {
            time.visible()
            cbox.gone()
        }

        val message = bean.message.message
        // A null inner message counts as status 2, which shows the deleted label. The result is
        // stored on bean.status, and the branch below reads it from there.
        val status = message?.let { ImportantThingUtil.getImportantMsgStatus(it) } ?: 2
        bean.status = status

        // Statuses 1 to 4 show the withdrawn, deleted, private or cleared label with a grey
        // background and no clear icon. Any other value shows the summary with its newlines
        // removed, so "a\nb" displays as "ab".
        val showContent = when (bean.status) {
            1 -> {
                ivClear.visibility = View.GONE
                clParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_f7f7f8))
                mContext.getString(R.string.important_thing_status_withdraw)
            }
            2 -> {
                ivClear.visibility = View.GONE
                clParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_f7f7f8))
                mContext.getString(R.string.important_thing_status_delete)
            }
            3 -> {
                ivClear.visibility = View.GONE
                clParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_f7f7f8))
                mContext.getString(R.string.important_thing_status_private)
            }
            4 -> {
                ivClear.visibility = View.GONE
                clParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_f7f7f8))
                mContext.getString(R.string.important_thing_status_cleared)
            }
            else -> {
                // The clear icon appears only for timer-clear messages, and only outside selection
                // mode.
                val isShow = (bean.message.isTimerClear && isSelect.not())
                ivClear.visibility = if (isShow) View.VISIBLE else View.GONE
                // Each branch sets its own background so that a recycled row that was grey returns
                // to the ripple background.
                clParent.setBackgroundResource(R.drawable.ripple_white)
                bean.message.summary.replace("\n", "")
            }
        }

        content.text = showContent
        val lastMsgTime = bean.message.createTime
        // A createTime of null or 0 leaves the time text empty.
        val showTime = if (lastMsgTime == null || lastMsgTime == 0L) {
            ""
        } else {
            TimeUtils.getNewChatTime(lastMsgTime, false)
        }

        time.text = showTime
        ImageLoader.loadAvatar(avatar, ivAvatar)
        name.text = senderName
        // In selection mode a tap flips bean.isSelect and the checkbox before the click is
        // forwarded; outside it the tap is only forwarded, with the holder's current adapter
        // position.
        clParent.setOnClickListener {
            if (isSelect) {
                bean.isSelect = !bean.isSelect
                cbox.isChecked = bean.isSelect
            }
            mOnItemClickListener?.onItemClick(it, holder, holder.adapterPosition)
        }
    }

    /**
     * Selection mode flag, false by default.
     */
    var isSelect: Boolean = false
}
