package com.jallalia.module.wallet.pay.utils

import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.module.wallet.pay.R
import com.jallalia.utlis.extend.string

/**
 * The looks of a coupon by its type (1 mass-send cards, any other a VIP coupon) and whether it can
 * be used (active): backgrounds, colours and icon as resource ids, and its title and tip.
 */
object WPayUtils {

    fun getCouponBg(type: Int, active: Boolean): Int = if (active) R.color.wp_coupon_bg else R.color.wp_coupon_bg_off

    fun getCouponHorBg(type: Int, active: Boolean): Int = getCouponBg(type, active)

    fun getCouponUseBg(type: Int, active: Boolean): Int = if (active) R.color.theme_btn_color else R.color.wp_coupon_off

    fun getCouponUseTextColor(type: Int, active: Boolean): Int = if (active) R.color.white else R.color.wp_coupon_text_off

    fun getCouponColor(type: Int, active: Boolean): Int = if (active) R.color.theme_btn_color else R.color.wp_coupon_text_off

    fun getCouponColorH(type: Int, active: Boolean): Int = getCouponColor(type, active)

    fun getCouponUserImg(type: Int, active: Boolean): Int = if (active) R.drawable.user_icon_arrow_right else 0

    /** The coupon's title and its tip. */
    fun getCouponContent(type: Int): Pair<String, String> = if (type == 1) {
        Pair(string(R.string.wp_coupon_mass_title), string(R.string.wp_coupon_mass_tip))
    } else {
        Pair(string(R.string.wp_coupon_vip_title), string(R.string.wp_coupon_vip_tip))
    }

    fun getCouponContentH(type: Int): Pair<String, String> = getCouponContent(type)

    /** Using a coupon opens where it is spent: the group sends (their cards) or the VIP purchase. */
    fun getCouponUse(type: Int) {
        AroUtils.goActivity(if (type == 1) AroConstants.ARO_IM_GROUP_SEND_MAIN else AroConstants.ARO_WP_VIP)
    }
}
