package com.jallalia.lib.red

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.widget.dialog.ProgressDialog

/**
 * Finishes a payment covered by a coupon. After mDelay(500) it hides the progress dialog, sets
 * status 2 and requestId "-1", then calls back.
 */
suspend fun nextAppPayCouponUsed(result: BeanPayResult, back: (BeanPayResult) -> Unit) {
    mDelay(500)
    ProgressDialog.getInstance().dismiss()
    result.status = 2
    result.requestId = "-1"
    result.msg = "优惠券抵用了"
    back(result)
}
