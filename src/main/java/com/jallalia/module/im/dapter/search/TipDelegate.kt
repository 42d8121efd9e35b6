/*
 * Shows a security tip row for item type 9. It sets a fixed title, and the content comes from a
 * SearchSecurityTip wrapped in an Item.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item

class TipDelegate(context: Context) : ItemViewDelegate<IMultiItem> {
    var context: Context = context

    override fun getItemViewLayoutId(): Int = R.layout.item_search_tip

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 9
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        // Items that are not an Item wrapper are skipped, and the row stays unbound.
        val item = if(t is Item<*>) t else null
        item?.let {
            holder?.setText(R.id.tv_title, "温馨提示")
            // The cast throws if the data is not a SearchSecurityTip, so only that type may be
            // placed in type 9 items.
            holder?.setText(R.id.tv_content, (item.data as SearchSecurityTip).content)
        }
    }
}
