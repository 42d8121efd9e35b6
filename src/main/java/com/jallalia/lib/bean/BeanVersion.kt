package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * A released app version.
 */
data class BeanVersion(
    @SerializedName("version_code")
    var versionCode: Int = 0,
    @SerializedName("version_name")
    var versionName: String = "",
    @SerializedName("url")
    var url: String = "",
    @SerializedName("content")
    var content: String = "",
    //1 强制更新
    @SerializedName("force")
    var force: Int = 0,
)

/**
 * The version list request; inner 1 asks for internal builds too.
 */
data class BeanVersionReq(
    @SerializedName("inner")
    var inner: Int = 0,
    @SerializedName("page")
    var page: Int = 1,
    @SerializedName("size")
    var size: Int = 10,
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("appid")
    var appId: String = "",
)

/**
 * Whether this build is under store review, and the tenant id to use meanwhile.
 */
data class BeanVersionReviewStatus(
    @SerializedName("is_under_review")
    var isUnderReview: Boolean = false,
    @SerializedName("appid")
    var appId: String = "",
)
