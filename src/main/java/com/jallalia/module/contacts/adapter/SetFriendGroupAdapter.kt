package com.jallalia.module.contacts.adapter

import android.widget.CheckBox
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.friend_group.SetFriendGroupActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * All friend groups, each checked when it is in selected; tapping a row adds it to selected or
 * takes it out, and the screen's save button is enabled while any is selected.
 */
class SetFriendGroupAdapter(activity: SetFriendGroupActivity, datas: List<BeanFriendGroup>, selected: MutableList<BeanFriendGroup>) :
    MultiItemTypeAdapter<BeanFriendGroup>(activity, datas) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<BeanFriendGroup> {
            override fun getItemViewLayoutId(): Int = R.layout.item_set_friend_group

            override fun isForViewType(item: BeanFriendGroup, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, t: BeanFriendGroup, position: Int) {
                val check = holder.getView<CheckBox>(R.id.cb_group)
                check.text = t.groupName
                check.isChecked = selected.contains(t)
                holder.convertView.setOnClickListener {
                    if (!selected.remove(t)) selected.add(t)
                    check.isChecked = selected.contains(t)
                    activity.setMoreEnable(selected.isNotEmpty())
                }
            }
        })
    }
}
