/*
 * Binds each BeanCoupon into the horizontal item layout using the H variants of the WPayUtils
 * lookups. As in VipCouponAdapter, a coupon is usable only when use is true and status does not
 * convert to true. That one condition sets the background, the shared text color of the title and
 * button label, and the button's right icon. The whole card, not just the button, is the tap
 * target that triggers WPayUtils.getCouponUse.
 */
package com.jallalia.module.wallet.pay.adapter

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BeanCoupon
import com.jallalia.module.wallet.pay.utils.WPayUtils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import org.jetbrains.anko.textColor

class VipCouponHorizontalAdapter(val context: Context, datas: MutableList<BeanCoupon>) : CommonAdapter<BeanCoupon>(
    context,
    R.layout.item_vip_coupon_horizontal,
    datas
) {

    override fun convert(holder: ViewHolder, bean: BeanCoupon, position: Int) {
        val view = holder.getView<TextView>(R.id.tv_title)
        val tvUser = holder.getView<TextView>(R.id.tv_use)
        holder.setBackgroundRes(R.id.llt_bg, WPayUtils.getCouponHorBg(bean.type, bean.use && bean.status.toBoolean().not()))
        val contentPair = WPayUtils.getCouponContentH(bean.type)
        holder.setText(R.id.tv_tip, contentPair.second)
        holder.setText(R.id.tv_title, contentPair.first)
        // The title and the use label get the same color, both looked up from the same type and
        // usable state.
        view.textColor = color(WPayUtils.getCouponColorH(bean.type, bean.use && bean.status.toBoolean().not()))
        tvUser.textColor = color(WPayUtils.getCouponColorH(bean.type, bean.use && bean.status.toBoolean().not()))
        // The icon is passed in the right-hand slot only, so any left, top or bottom drawable on
        // tv_use is cleared on each bind.
        tvUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, WPayUtils.getCouponUserImg(bean.type, bean.use && bean.status.toBoolean().not()), 0)
        // Same three-way text as the list adapter: not in force when use is false, otherwise used
        // or use depending on status.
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
        // The listener is on llt_bg, so the whole card is tappable. It only acts in the usable
        // state, and it shares the coupon_use debounce key and 1000 ms window with
        // VipCouponAdapter.
        holder.setOnClickListener(R.id.llt_bg) {
            if (bean.use && bean.status.toBoolean().not()) {
                if (DebouncingUtils.isValid("coupon_use", 1000)) {
                    WPayUtils.getCouponUse(bean.type)
                }
            }
        }
    }
}
