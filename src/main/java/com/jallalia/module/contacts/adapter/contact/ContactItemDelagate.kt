/*
 * Binds a friend row of the contact list. The tag above the row shows only on an entity flagged as
 * its group's first, with the sort letter as its text; the star and VIP markers become readable
 * titles. The custom item gets the remark, icon and divider. The online mark is read from
 * UserOnlineManager at bind time. A debounced tap routes to the contact page.
 */
package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.contacts.R

/**
 * A friend's row of the contact list (type 2): the letter header where its group starts (star and
 * VIP groups by name), the icon, the name and the online mark; a tap opens the friend's page.
 */
class ContactItemDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int = R.layout.item_contact

    override fun isForViewType(item: ContactEntity, position: Int): Boolean = item.type == 2

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val tag = holder.getView<TextView>(R.id.tv_tag)
        // Rows are recycled, so visibility is set both ways on every bind; otherwise a header
        // could stay on a reused row.
        tag.visibility = if (t.isTag) View.VISIBLE else View.GONE
        tag.text = when (t.sortLetters) {
            SideBar3.LETTER_STAR -> context.getString(R.string.im_contact_star)
            SideBar3.LETTER_VIP -> context.getString(R.string.im_contact_vip)
            else -> t.sortLetters
        }
        val item = holder.getView<CusContactItem>(R.id.cusItem)
        item.setField(t.remark)
        item.setIconUrl(t.icon)
        item.setLineVisibility(t.hasLine)
        // Online state is read only when the row binds, so a change shows only after this row is
        // bound again.
        holder.getView<TextView>(R.id.tv_online).visibility =
            if (UserOnlineManager.isOnline(t.friendId)) View.VISIBLE else View.GONE
        holder.convertView.setOnDebouncedClickListener {
            AroUtils.goContactActivity(3, t.friendId, t.friendName, t.icon, context.getString(R.string.im_add_from_contact), "fri_list")
        }
    }
}
