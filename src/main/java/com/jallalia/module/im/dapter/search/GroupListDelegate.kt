/*
 * Binds group rows (item type 3) in search results by writing the conversation's name into
 * tv_name.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.model.Conversation

class GroupListDelegate(var context: Context) : ItemViewDelegate<Item<Conversation>> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_group
    }

    override fun isForViewType(item: Item<Conversation>?, position: Int): Boolean {
        // Only items with itemType 3 are routed here. The adapter decides among delegates by these
        // type numbers.
        return item != null && item.itemType == 3
    }

    override fun convert(holder: ViewHolder, t: Item<Conversation>, position: Int) {
        val view = holder.getView<CusAvatarView>(R.id.iv_head)

        // The name is taken as-is, with no truncation, unlike the owner header row.
        holder.setText(R.id.tv_name, t.data.name)
    }
}
