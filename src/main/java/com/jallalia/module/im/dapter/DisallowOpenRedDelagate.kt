/*
 * Renders contact rows whose type is 2 inside a multi-type list, showing icon, remark and index
 * letter with a bold remove button. Tapping the button hands the contact's friendId to the
 * listener set through setOnItemRemoveListener. Tapping the row opens the contact's info screen.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils

class DisallowOpenRedDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {


    /**
     * Stays null until setOnItemRemoveListener is called, in which case remove taps do nothing.
     */
    private var onItem: ((Long) -> Unit)? = null


    override fun getItemViewLayoutId(): Int {
        return R.layout.item_match_item
    }

    /**
     * Only entries with type 2 use this delegate; other types must be handled by other delegates
     * in the same adapter.
     */
    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val btnStatus = holder.getView<TextView>(R.id.tv_agree)
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)

        cusItem.setIconUrl(t.icon)
        // The label comes from Utils.getContext() rather than the constructor's context.
        btnStatus.text = Utils.getContext().getString(R.string.txt_remove)
        btnStatus.typeface = Typeface.DEFAULT_BOLD

        cusItem.setField(t.remark)
        cusItem.setItemTag(t.sortLetters)
        // The index letter shows only on entries whose isTag is set.
        cusItem.setItemTagVisibility(t.isTag)

        // Only the friendId is reported; removing the row and updating the data are up to the
        // listener.
        btnStatus.setOnClickListener {
            onItem?.invoke(t.friendId)
        }
        holder.convertView.setOnClickListener {
            NewContactInfoActivity.go(
                holder.convertView.context,
                4,
                t.friendId,
                t.nickName,
                t.icon,
                context.getString(R.string.add_friend_way_match),
                source = "fri_group"
            )
        }
    }

    /**
     * Passing null turns remove taps back into no-ops.
     */
    fun setOnItemRemoveListener(onItem: ((Long) -> Unit)?) {
        this.onItem = onItem
    }
}
