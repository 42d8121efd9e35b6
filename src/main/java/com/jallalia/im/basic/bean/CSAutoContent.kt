package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * A customer-service auto reply with quick buttons: data the buttons' texts, isFirst whether it is
 * the greeting on entering the conversation.
 */
data class CSAutoContent(
    @SerializedName("data")
    var data: MutableList<String> = mutableListOf(),
    @SerializedName("isFirst")
    var isFirst: Boolean = false,
)
