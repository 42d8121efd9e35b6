/*
 * Failure callback for a video call token request: it logs the code, message and error object,
 * then shows a confirm dialog titled with the server message and a button text from
 * R.string.im_i_konw.
 */
package com.jallalia.module.im.presenter

import android.content.Context
import com.google.gson.JsonElement
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

internal class VideoCallTokenFailure(private val context: Context) :
    (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, errMsg: String, errObj: JsonElement?) {
        Mloger.d("Rtc code $code, errMsg = ${errMsg}, errObj = ${errObj}")
        ConfirmDialog().setConfirm(Utils.getContext().getString(R.string.im_i_konw))
            .setTitle(errMsg.toString())
            .show(context)
    }
}
