/*
 * Binds each group the user is in to an item_group_list row through CommonAdapter's convert. The
 * name comes from getGroupName, the member count is formatted into a string resource, and the
 * avatar is loaded from groupicon.
 */
package com.jallalia.im.widgets.adapter

import android.content.Context
import android.widget.ImageView
import com.jallalia.im.R
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader

/**
 * The user's groups: icon, name and member count.
 */
class GroupListAdapter(context: Context, datas: List<IMBeanGroup>) : CommonAdapter<IMBeanGroup>(context, R.layout.item_group_list, datas) {

    override fun convert(holder: ViewHolder, t: IMBeanGroup, position: Int) {
        holder.setText(R.id.tv_name, t.getGroupName())
        holder.setText(R.id.tv_count, mContext.getString(R.string.im_group_member_count, t.peoplenum))
        ImageLoader.loadAvatar(t.groupicon, holder.getView<ImageView>(R.id.iv_icon))
    }
}
