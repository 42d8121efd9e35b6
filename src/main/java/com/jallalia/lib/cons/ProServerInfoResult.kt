package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger

/**
 * proServerInfoCheck's failure handler (subscribeRes' onFailure): the check failed, so the
 * listener gets false and the cached addresses stay.
 */
class ProServerInfoResult(private val listener: (isSucc: Boolean) -> Unit) : (Int, String, Any) -> Unit {
    override fun invoke(statusCode: Int, errMsg: String, errObj: Any) {
        Mloger.e("proServerInfoCheck fail code:$statusCode msg:$errMsg")
        listener(false)
    }
}
