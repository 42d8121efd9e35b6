package com.jallalia.lib.red

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.AliPaySocketApi
import com.jallalia.lib.red.utils.AliPayRedHelper
import com.jallalia.module.login.utils.AppConfigSwitchManager
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * The Alipay red packets' common steps: the switch, the user's Alipay authorisation, the server's
 * error codes and the status an open dialog found.
 */
object AliPayRedClient {
    /** The server's code for a user who has not authorised an Alipay account yet. */
    const val CODE_NOT_AUTHORISED = 805

    private var mPacketRedStatusBack: PacketRedStatusBack? = null

    /** Whether Alipay red packets may be sent now (the config's switch). */
    fun checkAliPayRedSwitch(result: (Boolean) -> Unit) {
        AppConfigSwitchManager.getAliPayRedConfig { result(it.switch) }
    }

    /**
     * Asks the user to authorise an Alipay account: the server signs the request, Alipay answers
     * with an auth code, the server keeps the account; result tells whether it is authorised.
     */
    fun requestAliPayAuth(activity: Activity, result: (Boolean) -> Unit) {
        AliPaySocketApi.requestAliPayAuth().setOnSuss { resp, msg ->
            val signValue = resp?.signValue
            if (signValue.isNullOrEmpty()) {
                if (msg.isNotEmpty()) ToastUtil.showShort(msg)
                result(false)
                return@setOnSuss
            }
            mLaunch(mDefault) {
                val auth = AliPayRedHelper.requestAuth(activity, signValue)
                if (auth != null && auth.resultStatus == "9000" && auth.resultCode == "200") {
                    AliPaySocketApi.submitAliPayAuth(auth.authCode).setOnSuss { _, _ ->
                        result(true)
                    }.setOnFail { _, errMsg, _ ->
                        ToastUtil.showShort(errMsg)
                        result(false)
                    }
                } else {
                    Mloger.d("requestAliPayAuth not authorised $auth")
                    ToastUtil.showShort("支付宝未授权")
                    result(false)
                }
            }
        }.setOnFail { code, errMsg, _ ->
            Mloger.d("requestAliPayAuth code:$code errMsg:$errMsg")
            ToastUtil.showShort(errMsg)
            result(false)
        }
    }

    /** A user not authorised yet is asked to authorise an Alipay account. */
    fun handleErrorCode(code: Int) {
        if (code == CODE_NOT_AUTHORISED) {
            ActivityUtils.getTopActivity()?.let { requestAliPayAuth(it) {} }
        }
    }

    /** The listener of the bubble an open dialog was started from. */
    fun setPacketRedStatusListener(listener: PacketRedStatusBack?) {
        mPacketRedStatusBack = listener
    }

    /** What the open dialog found goes to the bubble it was opened from; null lets the bubble go. */
    fun setPacketRedStatusBack(info: BeanRedStatusInfo?) {
        if (info == null) mPacketRedStatusBack = null else mPacketRedStatusBack?.suss(info)
    }
}
