package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The save-money account's greeting (/app/greet), in the form a text message keeps: its text.
 */
data class BeanSaveMoneyGreet(
    @SerializedName("content")
    var content: String = "",
)
