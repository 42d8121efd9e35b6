/*
 * Turns a boolean payment outcome into a BeanPayResult delivered through back. Each delivery
 * happens inside an mMain job after mDelay(500).
 */
package com.jallalia.lib.red

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.red.bean.BeanPrettyNumber
import com.jallalia.lib.red.http.RedSocketApi

class NextAppPayCallback(
    private val result: BeanPayResult,
    private val back: (BeanPayResult) -> Unit,
    private val isNeedCancel: Boolean,
    private val data: BeanPrettyNumber,
    private val couponId: Long?,
) : (Boolean, String?) -> Unit {
    override fun invoke(suss: Boolean, err: String?) {
        mLaunchJob(mMain) {
            mDelay(500)
            if (suss) {
                // On success, the result object given to the constructor is changed in place and
                // handed back.
                result.suss = true
                result.status = 1
                result.msg = "支付成功"
                back(result)
            } else {
                if (isNeedCancel) {
                    // When this cancel request succeeds, back can be called a second time, with a
                    // new result built from err.
                    RedSocketApi.PayStatusCancel(data.requestId, couponId)
                        .setOnSuss { _, _ ->
                            val failResult = BeanPayResult(false, 901, err ?: "")
                            back(failResult)
                        }
                }

                // The failure result is delivered whether or not cancellation was requested.
                result.suss = false
                result.status = 1
                result.msg = err ?: ""
                back(result)
            }
        }
    }
}
