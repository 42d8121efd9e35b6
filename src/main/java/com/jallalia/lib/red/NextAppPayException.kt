package com.jallalia.lib.red

import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.widget.dialog.ProgressDialog

/**
 * Reports a failed payment after mDelay(500) and hiding the progress dialog. It passes back a new
 * BeanPayResult instead of changing an existing one.
 */
suspend fun nextAppPayException(back: (BeanPayResult) -> Unit) {
    mDelay(500)
    ProgressDialog.getInstance().dismiss()
    back(BeanPayResult(false, 1, "异常"))
}
