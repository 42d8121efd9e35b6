/*
 * Fills each item_vip_coupon row from a BeanCoupon. A coupon counts as usable only when use is
 * true and status does not convert to true, and that one condition picks the background, button
 * style and text colors from WPayUtils. The button text has three states: not yet in force,
 * already used, or ready to use. Tapping the button in the usable state hands the coupon type to
 * WPayUtils.getCouponUse.
 */
package com.jallalia.module.wallet.pay.adapter

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BeanCoupon
import com.jallalia.module.wallet.pay.utils.WPayUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import java.text.SimpleDateFormat
import java.util.Locale

class VipCouponAdapter(val context: Context, datas: MutableList<BeanCoupon>) : CommonAdapter<BeanCoupon>(
    context,
    R.layout.item_vip_coupon,
    datas
) {

    override fun convert(holder: ViewHolder, bean: BeanCoupon, position: Int) {
        val view = holder.getView<TextView>(R.id.tv_title)
        // The same usable condition is computed inline for every styling call below, so all of
        // them switch together when the coupon's state changes.
        holder.setBackgroundRes(R.id.llt_bg, WPayUtils.getCouponBg(bean.type, bean.use && bean.status.toBoolean().not()))
        holder.setBackgroundRes(R.id.tv_use, WPayUtils.getCouponUseBg(bean.type, bean.use && bean.status.toBoolean().not()))
        holder.setTextColorRes(R.id.tv_use, WPayUtils.getCouponUseTextColor(bean.type, bean.use && bean.status.toBoolean().not()))
        val contentPair = WPayUtils.getCouponContent(bean.type)
        // Both dates are formatted with the pattern yyyy.MM.dd in the device's default locale, and
        // a new formatter is made for each row.
        val startTime = TimeUtils.millis2String(bean.startTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
        val endTime = TimeUtils.millis2String(bean.endTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
        holder.setText(R.id.tv_tip, contentPair.second)
        // The title is one spanned text: the coupon name from the first part of the pair at 14
        // bold, then a new line with the start-end date range at 10, both in the same state color.
        SpanUtils.with(view)
            .append(contentPair.first)
            .setForegroundColor(color(WPayUtils.getCouponColor(bean.type, bean.use && bean.status.toBoolean().not())))
            .setFontSize(14, true)
            .setBold()
            .append("\n$startTime-$endTime")
            .setForegroundColor(color(WPayUtils.getCouponColor(bean.type, bean.use && bean.status.toBoolean().not())))
            .setFontSize(10, true)
            .create()
        // The text check runs in this order: use false gives the not-in-force text, whatever
        // status is. Only when use is true does status choose between used and use.
        holder.setText(
            R.id.tv_use,
            if (bean.use.not()) {
                string(R.string.wp_vip_coupon_status_unforce)
            } else {
                if (bean.status.toBoolean()) {
                    string(R.string.wp_vip_coupon_status_used)
                } else {
                    string(R.string.wp_vip_coupon_status_use)
                }
            }
        )
        holder.setOnClickListener(R.id.tv_use) {
            if (bean.use) {
                if (bean.status.toBoolean().not()) {
                    // The debounce key coupon_use is the same one that VipCouponHorizontalAdapter
                    // uses. A tap in either list within 1000 ms of an accepted tap in the other is
                    // therefore dropped.
                    if (DebouncingUtils.isValid("coupon_use", 1000)) {
                        WPayUtils.getCouponUse(bean.type)
                    }
                }
            }
        }
    }
}
