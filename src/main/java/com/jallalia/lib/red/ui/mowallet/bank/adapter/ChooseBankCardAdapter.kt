/*
 * Adapts a plain list of BeanMoBankCard into single-layout rows for choosing a card. Each row
 * shows the bank name and, when a bank is set, the icon picked by the bankIcon extension.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankIcon

class ChooseBankCardAdapter(val context: Context, datas: MutableList<BeanMoBankCard>) :
    CommonAdapter<BeanMoBankCard>(context, R.layout.cell_choose_bank_card, datas) {


    override fun convert(
        holder: ViewHolder,
        t: BeanMoBankCard,
        position: Int
    ) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_card).text = t.bank
        // The icon is only set for a non-null bank, while the name text is set either way.
        t.bank?.run {
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).bankIcon(this)
        }
    }


}
