package com.jallalia.module.login.utils

import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.red.bean.BeanAliPayRedConfig
import com.tencent.mars.xlog.Mloger

/**
 * The app's feature configs the server gives over the long socket.
 */
object AppConfigSwitchManager : BaseSocketApi() {

    /**
     * The Alipay red packets' config (/ali_red_packet/config); when it can't be read, result gets the
     * closed config with no rules text.
     */
    fun getAliPayRedConfig(result: (BeanAliPayRedConfig) -> Unit) {
        sendSocketTask<BeanAliPayRedConfig>("/ali_red_packet/config", map).setOnSuss { data, _ ->
            result(data ?: BeanAliPayRedConfig())
        }.setOnFail { code, msg, _ ->
            Mloger.d("getAliPayRedConfig fail $code $msg")
            result(BeanAliPayRedConfig())
        }
    }
}
