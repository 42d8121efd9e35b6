/*
 * Binds ordinary bank card rows in the same multi-type list, taking items whose itemType is 0. It
 * unwraps each item's payload as a BeanMoBankCard, styles the row's background and icon by bank,
 * and shows a masked card number.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankBackGround
import com.jallalia.lib.red.utils.bankIcon

class BankItemDelegate : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.cell_bank_card
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 0
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // When t is not an Item, item is null, so data is null and nothing is bound.
        val item = t as? Item<*>

        val data: BeanMoBankCard? = item?.data as BeanMoBankCard?

        if (data != null) {
            data.bank?.let {
                holder.itemView.bankBackGround(it)
                holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).bankIcon(it)
            }

            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_name).text = data.bank
            // Keeps the first three and last four characters, e.g. 6222021234567890 shows as
            // 622***7890; a null card shows empty text.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_id).text =
                data.card?.let { "${it.take(3)}***${it.takeLast(4)}" } ?: ""
        }

    }
}
