package com.jallalia.lib.extend

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.R
import com.jallalia.utlis.ToastUtil

/**
 * The short toast told after something was sent: msg, or "Sent".
 */
fun ToastUtil.showSendSucceseShort(msg: String = StringUtils.getString(R.string.txt_send_success)) {
    showShort(msg)
}
