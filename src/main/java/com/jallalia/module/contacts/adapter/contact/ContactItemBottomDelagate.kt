package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.contacts.R

/**
 * A text row of the contact list (type 3): loading, the friend count or the empty text.
 */
class ContactItemBottomDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int = R.layout.item_contact_bottom

    override fun isForViewType(item: ContactEntity, position: Int): Boolean = item.type == 3

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.setText(R.id.tv_count, t.name)
    }
}
