/*
 * Binds section label rows (item type 1) in search results, taking the text from the SearchLabel
 * carried in the item. The secret-conversation label is drawn vertically centred with the
 * icon_secret_gray drawable at its start. Every other label sits at the bottom with no drawable.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item

class LabelDelegate(var context: Context) : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_label
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == 1
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        (t as? Item<*>)?.let {
            holder?.getView<TextView>(R.id.tv_label)?.let { textView ->
                if (it.data == SearchLabel.LABEL_SECRET_CONVERSATION) {
                    textView.gravity = Gravity.CENTER_VERTICAL
                    val drawable = ContextCompat.getDrawable(textView.context, R.drawable.icon_secret_gray)
                    // setCompoundDrawables uses the drawable's own bounds, which start empty, so
                    // the bounds are set to the intrinsic size first or the icon would not appear.
                    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    textView.setCompoundDrawables(drawable, null, null, null)
                } else {
                    textView.gravity = Gravity.BOTTOM
                    textView.setCompoundDrawables(null, null, null, null)
                }
            }
            // Unlike the safe cast above, this cast requires data to be a SearchLabel and throws
            // otherwise.
            holder?.setText(R.id.tv_label, (it.data as SearchLabel).text)
        }
    }
}
