/*
 * Binds the footer row (item type 2) under a search section, choosing its text and arrow by the
 * SearchLabel in the item. The secret-conversation label shows the im_enter_private_conversation
 * prompt. LABEL_CLOSE shows the label's own text with an up arrow. LABEL_EXPAND and every other
 * label show im_check_more followed by the label text, and LABEL_EXPAND also sets a down arrow.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item

class MoreDelegate(val context: Context) : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_more
    }


    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == 2
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        (t as? Item<*>)?.let {
            // The branches compare data to the SearchLabel constants with ==, so they test
            // equality. The first match wins.
            when {
                it.data == SearchLabel.LABEL_SECRET_CONVERSATION -> {
                    holder?.setText(
                        R.id.tv_search_more,
                        context.getString(R.string.im_enter_private_conversation)
                    )
                }
                it.data == SearchLabel.LABEL_CLOSE -> {
                    // The collapse row shows only the label's text, without the im_check_more
                    // prefix.
                    holder?.setText(R.id.tv_search_more, (it.data as SearchLabel).text)
                    holder?.getView<ImageView>(R.id.img_more)?.let { imgMore ->
                        imgMore.setImageResource(R.drawable.icon_arrow_up_gray)
                    }
                }
                // Expand and the fallback produce the same text. The only difference is the
                // down-arrow icon set here.
                it.data == SearchLabel.LABEL_EXPAND -> {
                    holder?.getView<ImageView>(R.id.img_more)?.let { imgMore ->
                        imgMore.setImageResource(R.drawable.icon_arrow_down_gray)
                    }
                    holder?.setText(
                        R.id.tv_search_more,
                        context.getString(R.string.im_check_more) + " " + (it.data as SearchLabel).text
                    )
                }
                else -> {
                    // For a label whose text is "Groups", this writes im_check_more, a space, then
                    // "Groups". The data must be a SearchLabel or the cast throws.
                    holder?.setText(
                        R.id.tv_search_more,
                        context.getString(R.string.im_check_more) + " " + (it.data as SearchLabel).text
                    )
                }
            }
        }
    }
}
