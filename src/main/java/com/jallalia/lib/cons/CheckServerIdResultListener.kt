/*
 * Builds the failure callback for the server id check, which clears HttpCons.isGetServiceAddr and
 * reports false to the listener.
 */
package com.jallalia.lib.cons

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.R

internal fun checkServerIdResultListener(listener: (Boolean, Int, String) -> Unit):
        (code: Int,errorCode:Int, msg: String, any: Any) -> Unit = { code, errorCode,msg, _ ->
    HttpCons.isGetServiceAddr = false

    if (code == 200){
        listener(false,errorCode,msg)
    }


    if (code != 200) {
        // Any non-200 code replaces the server's message with a localized one.
        val errorMsg = StringUtils.getString(R.string.txt_server_error)
        listener(false,errorCode, errorMsg)
    }


}
