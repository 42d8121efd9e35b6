package com.jallalia.lib.red.ui.mowallet.bank.adapter

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter

/**
 * The bank card list: card rows (BankItemDelegate) and the add row (BankFootItemDelegate).
 */
class BankListAdapter(context: Context, datas: List<IMultiItem>) :
    MultiItemTypeAdapter<IMultiItem>(context, datas) {

    init {
        addItemViewDelegate(BankItemDelegate())
        addItemViewDelegate(BankFootItemDelegate())
    }
}
