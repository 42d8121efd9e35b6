package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The profile fields as they stand after an update.
 */
data class UserInfoUpdate(
    @SerializedName("nickname")
    var nickname: String? = null,
    @SerializedName("userIcon")
    var userIcon: String? = null,
    @SerializedName("signature")
    var signature: String? = null,
    @SerializedName("gender")
    var gender: Int? = null,
    @SerializedName("birthday")
    var birthday: String? = null,
)
