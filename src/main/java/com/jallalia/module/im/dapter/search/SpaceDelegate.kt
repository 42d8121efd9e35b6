package com.jallalia.module.im.dapter.search

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem

/**
 * Fills item type 0 with the item_search_space layout as a spacer row. The item carries no data,
 * so convert is left empty.
 */
class SpaceDelegate : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId() = R.layout.item_search_space

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 0
    }

    /**
     * No binding is needed; the layout is shown as inflated.
     */
    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
    }
}
