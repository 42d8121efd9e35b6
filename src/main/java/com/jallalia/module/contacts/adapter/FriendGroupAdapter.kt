/*
 * Binds each friend group to one row whose only text view shows the group's name and member count
 * through a string resource; a missing name prints as empty. The one delegate claims every item,
 * so the list has a single view type.
 */
package com.jallalia.module.contacts.adapter

import android.app.Activity
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.module.contacts.R
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The friend groups list: each group's name and member count.
 */
class FriendGroupAdapter(activity: Activity, datas: List<BeanFriendGroup>) : MultiItemTypeAdapter<BeanFriendGroup>(activity, datas) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<BeanFriendGroup> {
            override fun getItemViewLayoutId(): Int = R.layout.item_friend_group

            override fun isForViewType(item: BeanFriendGroup, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, t: BeanFriendGroup, position: Int) {
                // The format string is filled with the name first and the count second, e.g. a
                // group "Work" with 5 members passes ("Work", 5).
                holder.getView<TextView>(R.id.tv_name).text = activity.getString(R.string.im_friend_group_name_count, t.groupName ?: "", t.memberNum)
            }
        })
    }
}
