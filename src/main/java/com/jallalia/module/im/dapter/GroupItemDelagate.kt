/*
 * Draws contact entries with type 2 in the item_contact layout, as one delegate of a multi-type
 * adapter. Official accounts get a blue name and the official marker. The visible flag shows or
 * hides every row's checkbox. Disabled entries get a different check drawable. The checked state
 * comes from the entity's check field.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.im.R

class GroupItemDelagate(var context: Context, var visible: Boolean = true) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_contact
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        // This delegate claims only entries whose type is 2; other types must be handled by other
        // delegates.
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)
        val officialAccount = OfficialManager.isIOfficialAccount(t.friendId)
        cusItem.setFieldColor(if (officialAccount) ContextCompat.getColor(cusItem.context, R.color.blue_0447bc) else ContextCompat.getColor(cusItem.context, R.color.gray_23242B))
        cusItem.setOfficialVisible(officialAccount)
        cusItem.setCheckVisibility(if (visible) View.VISIBLE else View.GONE)
        cusItem.setIconUrl(t.icon)
        cusItem.setField(t.remark)
        cusItem.setItemTag(t.sortLetters)
        cusItem.setItemTagVisibility(t.isTag)
        cusItem.isEnabled = t.enabled
        // The drawable is chosen after isEnabled is set, so it follows the entity's enabled flag.
        cusItem.check.setButtonDrawable(if (cusItem.isEnabled) R.drawable.select_check else R.drawable.icon_selected)
        cusItem.check.isChecked = t.check
        cusItem.check.setOnClickListener {

        }
    }
}
