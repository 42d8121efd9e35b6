package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One upload to a group's photo album: who added the photos (userId, userName, userIcon), when
 * (createTime, as shown), the text that came with them and the photos.
 */
class BeanGroupAlbum(
    @SerializedName("album_id") var albumId: Long = 0,
    @SerializedName("user_id") var userId: Long = 0,
    @SerializedName("user_name") var userName: String = "",
    @SerializedName("user_icon") var userIcon: String = "",
    var content: String = "",
    @SerializedName("create_time") var createTime: String = "",
    var images: MutableList<BeanImg> = mutableListOf()
) : Serializable

/**
 * A photo of a group album: its id, address and size; dbId the local message it came from (0 for
 * none). Two photos are the same photo when these match.
 */
data class BeanImg(
    var id: Long = 0,
    var image: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var dbId: Long = 0
) : Serializable
