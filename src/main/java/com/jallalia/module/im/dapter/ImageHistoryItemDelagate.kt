/*
 * Claims ContactEntity items whose type is 2 for the item_image_history layout; convert binds no
 * data to the row.
 */
package com.jallalia.module.im.dapter

import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class ImageHistoryItemDelagate : ItemViewDelegate<ContactEntity> {
    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_image_history
    }

    override fun convert(holder: ViewHolder?, t: ContactEntity?, position: Int) {
    }
}
