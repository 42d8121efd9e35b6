/*
 * Holds one red packet record parsed from JSON by Gson. The outer class carries the amount, times,
 * remark, status and account, and nests a receiver object and a sender object. Every property has
 * a default, so Kotlin generates a no-argument constructor, and keys missing from the JSON keep
 * their defaults instead of becoming null.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * orderNo has no SerializedName, so Gson matches it by its own field name.
 */
data class AliRedInfo(
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("receive_time")
    val receiveTime: String = "",
    @SerializedName("receiver_info")
    val receiverInfo: ReceiverInfo = ReceiverInfo(),
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("send_time")
    val sendTime: String = "",
    @SerializedName("sender_info")
    val senderInfo: SenderInfo = SenderInfo(),
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("alipay_account")
    var alipayAccount: String = "",
    var orderNo: String = ""
) : Serializable {
    /**
     * This class must implement Serializable too, because serializing the outer object also writes
     * this nested value.
     */
    data class ReceiverInfo(
        @SerializedName("id")
        val id: Long = 0,
        @SerializedName("nick_name")
        val nickName: String = "",
        @SerializedName("user_icon")
        val userIcon: String = "",
        @SerializedName("receive_time")
        var receiveTime: String = "",
        var amount: String = ""
    ) : Serializable

    data class SenderInfo(
        @SerializedName("id")
        val id: Long = 0,
        @SerializedName("nick_name")
        val nickName: String = "",
        @SerializedName("user_icon")
        val userIcon: String = ""
    ) : Serializable
}
