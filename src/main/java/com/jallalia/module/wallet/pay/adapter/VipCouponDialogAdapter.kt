/*
 * Shows coupons as choices in a dialog, using the same item_vip_coupon layout as VipCouponAdapter.
 * Here the background and colors depend only on use, not on status. The select flag decides
 * whether a coloured stroke and the check icon are shown. The use button is hidden on every row,
 * so choosing a coupon is left to whatever handles clicks on the list itself.
 */
package com.jallalia.module.wallet.pay.adapter

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utils.setStrokeData
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BeanCoupon
import com.jallalia.module.wallet.pay.utils.WPayUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import java.text.SimpleDateFormat
import java.util.Locale

class VipCouponDialogAdapter(context: Context, datas: MutableList<BeanCoupon>) :
    CommonAdapter<BeanCoupon>(context, R.layout.item_vip_coupon, datas) {
    override fun convert(holder: ViewHolder?, t: BeanCoupon, position: Int) {
        val qrlt = holder?.getView<QMUIRoundLinearLayout>(R.id.qrlt)
        val tvUser = holder?.getView<TextView>(R.id.tv_use)
        val tvTitle = holder?.getView<TextView>(R.id.tv_title)
        holder?.setBackgroundRes(R.id.llt_bg, WPayUtils.getCouponBg(t.type, t.use))
        val contentPair = WPayUtils.getCouponContent(t.type)
        val startTime = TimeUtils.millis2String(t.startTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
        val endTime = TimeUtils.millis2String(t.endTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
        holder?.setText(R.id.tv_tip, contentPair.second)
        // The title is built like the list version but at size 16: the coupon name in bold, then
        // the start-end date range at 10 on a new line.
        SpanUtils.with(tvTitle)
            .append(contentPair.first)
            .setForegroundColor(color(WPayUtils.getCouponColor(t.type, t.use)))
            .setFontSize(16, true)
            .setBold()
            .append("\n$startTime-$endTime")
            .setForegroundColor(color(WPayUtils.getCouponColor(t.type, t.use)))
            .setFontSize(10, true)
            .create()
        // Both branches set the stroke and the icon visibility, so a recycled row never keeps the
        // selected look of another coupon. The stroke stays 2dp wide and only its color changes,
        // to transparent when the coupon is not selected.
        if (t.select) {
            qrlt?.setStrokeData(2.dpx(), color(R.color.theme_btn_color))
            holder?.setVisible(R.id.iv_select, true)
        } else {
            qrlt?.setStrokeData(2.dpx(), color(R.color.transparent))
            holder?.setVisible(R.id.iv_select, false)
        }
        // The use button is hidden on every bind because this layout is shared with the list
        // screen, where the button is shown.
        holder?.setVisible(R.id.tv_use, false)
    }
}
