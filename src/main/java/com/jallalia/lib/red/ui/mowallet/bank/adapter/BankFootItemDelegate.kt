/*
 * Supplies the footer row of a multi-type bank card list. It claims items whose itemType is 1,
 * inflates the foot layout and binds no data, so the row is static.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R

class BankFootItemDelegate : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.cell_bank_card_foot
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 1
    }


    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {

    }

}
