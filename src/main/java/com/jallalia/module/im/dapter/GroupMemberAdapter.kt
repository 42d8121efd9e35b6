/*
 * Shows group members as square avatar cells. Ids -1 and -2 mark action cells that show add and
 * delete icons and pass their id to mCallBack when clicked. Clicking any other member opens the
 * contact info screen, unless the group protection check blocks it. Clicks that come within 1000
 * ms of the previous one, by server time, are ignored.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.widget.ImageView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils

class GroupMemberAdapter(val context: Context, val data: MutableList<IMBeanGroupMember>): CommonAdapter<IMBeanGroupMember>(context, R.layout.item_group_member, data) {
    var group: IMBeanGroup? = null
    /**
     * Server time of the last accepted click. It is shared by all rows, so the 1000 ms guard
     * applies across the whole adapter and not per cell.
     */
    private var time: Long = 0
    /**
     * Side length of each avatar cell: screen width minus 128dp, divided by 7. For example, a 1080
     * px screen at density 3 gives (1080 - 384) / 7 = 99 px.
     */
    val avatarRadius = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 64 * 2)) / 7

    override fun convert(holder: ViewHolder, t: IMBeanGroupMember, position: Int) {
        val shadowWrapper = holder.getView<ImageView>(R.id.shadowWrapper)
        val view = shadowWrapper
        val layoutParams = view.layoutParams
        layoutParams?.let {
            it.width = avatarRadius
            it.height = avatarRadius
        }

        when(t.id) {
            -1L -> {
                shadowWrapper.setImageResource(R.drawable.icon_add)
            }
            -2L -> {
                shadowWrapper.setImageResource(R.drawable.icon_delete)
            }
            else -> {
                ImageLoader.loadAvatar(t.userIcon, shadowWrapper, 6)
            }
        }
    }

    override fun onItemClick(holder: ViewHolder?, member: IMBeanGroupMember, position: Int) {
        // The listener is set on the row view itself, so it replaces any listener the row had from
        // an earlier bind.
        holder?.convertView?.setOnClickListener {
            if(TimeUtils.getServerMillis() - time < 1000) return@setOnClickListener
            time = TimeUtils.getServerMillis()
            when(member.id) {
                -1L -> {
                    mCallBack.onCallBack(member.id)
                }
                -2L -> {
                    mCallBack.onCallBack(member.id)
                }
                else -> {
                    // When checkGroupProtect returns true, the click does nothing; otherwise the
                    // member's info screen opens with the group id as the source.
                    if (!IMGroupManager.getInstance().checkGroupProtect(group?.id, member.id, context)) {
                        NewContactInfoActivity.go(context, 4, member.id!!, member.friendName, member.userIcon, context.getString(R.string.add_friend_way_group), group?.id, "fri_group", true)
                    }
                }
            }
        }
    }
}
