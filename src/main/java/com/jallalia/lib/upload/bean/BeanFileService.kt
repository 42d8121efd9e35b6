/*
 * Gson model of the upload/domain answer: one BeanDoMain per kind of upload, each mapped from its
 * snake_case JSON key.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * The service domains for uploads, one per kind (server answer of UpLoadApi.getStsDomain).
 */
class BeanFileService(
    @SerializedName("services")
    var services: Services = Services(),
) {
    /**
     * Every kind is nullable and stays null when the answer leaves it out.
     */
    class Services(
        @SerializedName("album") var album: BeanDoMain? = null,
        @SerializedName("group_album") var groupAlbum: BeanDoMain? = null,
        @SerializedName("img") var img: BeanDoMain? = null,
        @SerializedName("video") var video: BeanDoMain? = null,
        @SerializedName("audio") var audio: BeanDoMain? = null,
        @SerializedName("sdk_img") var sdkImg: BeanDoMain? = null,
        @SerializedName("file") var file: BeanDoMain? = null,
        @SerializedName("moments") var moments: BeanDoMain? = null,
    )
}
