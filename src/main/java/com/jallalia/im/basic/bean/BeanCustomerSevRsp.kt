package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * A customer-service notice: msg is the text, red the part of it shown in red (empty for none).
 */
data class BeanCustomerSevRsp(
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("red")
    var red: String = "",
)
