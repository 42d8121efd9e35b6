package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * A customer-service auto reply: its title and text.
 */
data class BeanCSAuto(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("content")
    var content: String = "",
)
