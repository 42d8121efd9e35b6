/*
 * Binds each bank card to a list cell that shows its bank name and bank icon. A debounced tap on
 * the cell is passed to mOnClickListener along with that cell's card.
 */
package com.jallalia.lib.red.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankIcon

class SelectableBankCardAdapter(context: Context, datas: List<BeanMoBankCard>) :
    CommonAdapter<BeanMoBankCard>(context, R.layout.cell_selectable_bank_card, datas) {

    /**
     * Assigned by the owner after construction; while it is null, tapping a cell does nothing.
     */
    var mOnClickListener: ((card: BeanMoBankCard) -> Unit)? = null;

    val context = context;

    override fun convert(holder: ViewHolder, t: BeanMoBankCard, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_card).text = t.bank

        val ivIcon = holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
        bankIcon(ivIcon, t.bank)

        // Rebound on every convert call, so a recycled cell reports the card it was most recently
        // bound to.
        holder.itemView.setOnDebouncedClickListener {
            mOnClickListener?.invoke(t)
        }

    }


}
