package com.jallalia.module.wallet.pay.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BeanCoupon

/**
 * The coupon row of a purchase screen: the package it is for (setSelectPack) and the coupon chosen
 * for it. The wallet serves no coupons here, so the row tells there is none and nothing is chosen.
 */
class CouponView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val coupons = mutableListOf<BeanCoupon>()
    private var nowSelect: BeanCoupon? = null
    private var selectBack: (() -> Unit)? = null
    private var packType = 0
    private var packTime = 0

    init {
        refreshCouponData()
    }

    /** Called whenever the chosen coupon changes. */
    fun setSelectBack(back: () -> Unit) {
        selectBack = back
    }

    /** The package the coupons are for: its type (1 mass-send cards) and its number of sends. */
    fun setSelectPack(type: Int, time: Int) {
        if (type == packType && time == packTime) return
        packType = type
        packTime = time
        refreshCouponData()
    }

    fun getNowSelect(): BeanCoupon? = nowSelect

    /** Reloads the coupons for the package; a chosen coupon no longer among them is dropped. */
    fun refreshCouponData() {
        if (nowSelect != null && nowSelect !in coupons) {
            nowSelect = null
            selectBack?.invoke()
        }
        text = if (coupons.isEmpty()) context.getString(R.string.wp_coupon_none)
        else context.getString(R.string.wp_coupon_count, coupons.size)
    }
}
