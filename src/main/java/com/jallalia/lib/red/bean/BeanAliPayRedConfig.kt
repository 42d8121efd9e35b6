package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

/**
 * The Alipay red packets' config: switch whether they may be sent, remark.extra their rules text.
 */
class BeanAliPayRedConfig(
    @SerializedName("switch")
    val switch: Boolean = false,
    @SerializedName("remark")
    val remark: Remark = Remark()
) {
    class Remark(
        @SerializedName("extra")
        val extra: String = ""
    )
}
