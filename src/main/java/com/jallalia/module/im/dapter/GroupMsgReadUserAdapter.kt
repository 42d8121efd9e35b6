/*
 * Binds one row per user in a group message's read list, showing the avatar and either the
 * nickname or a fixed cancelled-account label. A tap on a cancelled user only shows a toast.
 * Otherwise the group's protection check runs first, and the contact info screen opens only when
 * that check returns false.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanGroupMsgReadUser
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

class GroupMsgReadUserAdapter(var context: Context, val groupId: Long, mDatas: List<BeanGroupMsgReadUser>) :
    CommonAdapter<BeanGroupMsgReadUser>(context, R.layout.cell_group_msg_read_user, mDatas) {

    override fun convert(holder: ViewHolder, t: BeanGroupMsgReadUser, position: Int) {
        val ivAvatar = holder.getView<CusAvatarView>(R.id.iv_avatar)
        ivAvatar.loadAvatarUrl(t.avatar)
        // When hasCancel is true the cancelled-account string replaces the nickname, so the real
        // name is never shown for such users.
        holder.setText(R.id.tv_nick_name, if (t.hasCancel) string(R.string.base_user_has_cancel_count) else t.nickName)

        holder.convertView.setOnDebouncedClickListener {
            t.run {
                if (hasCancel) {
                    ToastUtil.showShort(R.string.base_user_has_cancel_count)
                } else {
                    // A true result from checkGroupProtect ends the click here, so no contact
                    // screen is opened for that member.
                    if (IMGroupManager.getInstance().checkGroupProtect(groupId, userId, context)) return@setOnDebouncedClickListener
                    NewContactInfoActivity.go(context, 4, userId, nickName, avatar, context.getString(R.string.add_friend_way_group), groupId, "fri_group", true)
                }
            }
        }
    }
}
