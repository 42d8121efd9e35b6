/*
 * Binds type-2 contacts to the item_invite row, filling in the name, phone, check state and a
 * section letter that is visible only when isTag is true. A tap on the checkbox is passed on as a
 * click on the whole row.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class InviteItemDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_invite
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.setText(R.id.tv_name, t.nickName)
        holder.setText(R.id.tv_phone, t.phone)
        holder.setChecked(R.id.checkbox, t.check)
        holder.setText(R.id.tv_tag, t.sortLetters)
        holder.setVisible(R.id.tv_tag, t.isTag)
        // Redirecting the checkbox tap to performClick means the row's own click handler handles
        // both kinds of tap, and t.check restores the box on the next bind.
        holder.setOnClickListener(R.id.checkbox) { holder.itemView.performClick() }
    }
}
