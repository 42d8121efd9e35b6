/*
 * Error callback for the entrance request that only logs the status code and message.
 */
package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger

object SassEntranceError : (Int, String, Any) -> Unit {
  override fun invoke(statusCode: Int, errMsg: String, errObj: Any) {
    Mloger.e("getSassEntrance error code:$statusCode msg:$errMsg")
  }
}
