package com.jallalia.module.wallet.pay.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jallalia.module.wallet.pay.R

/**
 * The pay-way choice of a purchase screen: the wallet (type 1) or WeChat (type 0). setInputType
 * says which are offered, as bits: 1 the wallet, 2 WeChat (3 both); the first offered is chosen.
 */
class WPayWayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    private val wallet = RadioButton(context).apply { id = R.id.rb_pay_wallet; setText(R.string.wp_pay_way_wallet) }
    private val weChat = RadioButton(context).apply { id = R.id.rb_pay_wechat; setText(R.string.wp_pay_way_wechat) }

    init {
        addView(wallet)
        addView(weChat)
        setInputType(1)
    }

    fun setInputType(type: Int) {
        wallet.visibility = if (type and 1 != 0) VISIBLE else GONE
        weChat.visibility = if (type and 2 != 0) VISIBLE else GONE
        check(if (type and 1 != 0) wallet.id else weChat.id)
    }

    /** 1 the wallet, 0 WeChat. */
    fun getSelectType(): Int = if (checkedRadioButtonId == weChat.id) 0 else 1
}
